package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

/**
 * One category of get_cate_list. hasCheck is the uid's check on the category edit screen, and
 * CateEditListAdapter toggles it in place.
 */
public class CateItem {
    String id;
    String name;
    String img;
    @SerializedName("has_check")
    boolean hasCheck;

    public CateItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }
}
