package jp.co.melsavex.cocorostamp;

import h7.c_2;

public class SozaiResData {

    @c_2("error")
    private int errorCode;

    @c_2("data")
    private SozaiItem sozaiItem;

    @c_2("total_pg")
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

    /**
     * Despite its name, this stores the single SozaiItem that getSozaiItem returns; there is no
     * list here.
     */
    public void setSozaiItemList(SozaiItem sozaiItem) {
        this.sozaiItem = sozaiItem;
    }

}
