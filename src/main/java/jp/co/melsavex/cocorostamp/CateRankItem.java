package jp.co.melsavex.cocorostamp;

/**
 * One category ranking row: either a stamp from get_cate_rank, or an ad placeholder marked by
 * isAdF or isAdG, as added by CateRankActivity.
 */
public class CateRankItem {
    /**
     * The stamp id, passed to CateRankActivity.toMateAct on a tap.
     */
    String id;
    String name;
    String caption;
    String img;

    /**
     * These flags carry no annotation. They default to false and are set only through the setters.
     */
    private boolean isAdF = false;
    private boolean isAdG = false;
    private boolean isEnd = false;

    public String getCaption() {
        return caption;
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

    public boolean isAdF() {
        return isAdF;
    }

    public boolean isAdG() {
        return isAdG;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setAdF(boolean isAdF) {
        this.isAdF = isAdF;
    }

    public void setAdG(boolean isAdG) {
        this.isAdG = isAdG;
    }

    public void setEnd(boolean end) {
        this.isEnd = end;
    }
}
