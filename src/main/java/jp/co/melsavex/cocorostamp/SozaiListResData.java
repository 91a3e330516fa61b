/*
 * Gson target for one page of the series list response: the error code, total page count and that
 * page's items. pagePoint is not read from JSON; the activity sets it after parsing.
 */
package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

public class SozaiListResData {
    @SerializedName("error")
    private int errorCode;

    @SerializedName("total_pg")
    int totalPage;

    @SerializedName("data")
    private SozaiItem[] sozaiItemList;

    int pagePoint;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public SozaiItem[] getSozaiItemList() {
        return sozaiItemList;
    }

    public void setSozaiItemList(SozaiItem[] sozaiItemList) {
        this.sozaiItemList = sozaiItemList;
    }
}
