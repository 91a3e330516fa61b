/*
 * Holds the special-data API reply as parsed by Gson: the "error" code, a single "data" item and
 * "total_pg". pagePoint has no annotation, so Gson would fill it only from a "pagePoint" key.
 */
package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

public class SozaiResData {

    @SerializedName("error")
    private int errorCode;

    @SerializedName("data")
    private SozaiItem sozaiItem;

    @SerializedName("total_pg")
    int totalPage;

    int pagePoint;

    public int getErrorCode() {
        return errorCode;
    }

    public SozaiItem getSozaiItem() {
        return sozaiItem;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSozaiItemList(SozaiItem sozaiItem) {
        this.sozaiItem = sozaiItem;
    }

}
