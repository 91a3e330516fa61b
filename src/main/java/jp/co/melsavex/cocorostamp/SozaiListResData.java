package jp.co.melsavex.cocorostamp;

import h7.c_2;

/**
 * Parsed get_sozai_list response. SozaiActivity reads totalPage and pagePoint directly.
 */
public class SozaiListResData {
    @c_2("error")
    private int errorCode;

    @c_2("total_pg")
    int totalPage;

    @c_2("data")
    private SozaiItem[] sozaiItemList;

    /**
     * Not in the JSON; set after parsing to the page requested.
     */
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
