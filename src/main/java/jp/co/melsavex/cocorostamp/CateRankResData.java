package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

/**
 * Response for one page of a category ranking. CateRankActivity reads and replaces cateRankList,
 * totalPage and pagePoint directly.
 */
public class CateRankResData {
    @SerializedName("error")
    int errorCode;
    @SerializedName("total_pg")
    int totalPage;
    /**
     * Not in the JSON; the last page loaded, kept by CateRankActivity.
     */
    int pagePoint;
    @SerializedName("data")
    CateRankItem[] cateRankList;

    public CateRankItem[] getCateRankList() {
        return cateRankList;
    }
}
