package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

/**
 * One cell of a home pickup block. item_type 1 is a stamp, 2 a series, 3 a special, 4 a category
 * ranking, 5 a web link and 6 an ad; HomeActivity builds type 7 (a web page slot) itself. action
 * is the id or URL the cell leads to.
 */
public class HomePickItem {
    String title;
    /**
     * Package-visible, because HomeActivity copies the server's image name into the web page items
     * it puts in place of a cell.
     */
    @SerializedName("img_name")
    String imgName;
    @SerializedName("item_type")
    int itemType;
    String id;
    String action;

    public HomePickItem(String title, String imgName, int itemType, String id, String action) {
        this.title = title;
        this.imgName = imgName;
        this.itemType = itemType;
        this.id = id;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getImgName() {
        return imgName;
    }

    public int getItemType() {
        return itemType;
    }
}
