/*
 * Gson shape of one list page response: error code, count, page total and items under "data".
 */
package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

public class HomeMateResData {
    @SerializedName("error")
    int errorCode;
    @SerializedName("cnt")
    String number;
    @SerializedName("total_pg")
    int totalPage;
    int pagePoint;
    @SerializedName("data")
    HomeMateItem[] sozaiList;
}
