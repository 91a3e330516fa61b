package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed get_cate_list response: the categories in the uid's saved order.
 */
public class CateResData {
    @SerializedName("data")
    private CateItem[] cateItemList;

    public CateItem[] getCateItemList() {
        return cateItemList;
    }
}
