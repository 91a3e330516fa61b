/*
 * Holds one home list entry bound by Gson: snake_case JSON keys map through @SerializedName and
 * the other fields map by their own names. The ad and end flags start false and are changed
 * through setters. HomeMateAdapter reads isAdF, isAdG and isEnd to draw an ad slot instead of
 * content, and reads name, caption and img for content rows.
 */
package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

public class HomeMateItem {
    int id;
    String name;
    String caption;
    @SerializedName("cate_id")
    String cateId;
    @SerializedName("sozai_id")
    String sozaiId;
    @SerializedName("series_id")
    String seriesId;
    @SerializedName("special_id")
    String specialId;
    /**
     * Either a single image path or, for grid rows, ';'-separated "id:path" entries that
     * HomeMateAdapter splits.
     */
    String img;

    /**
     * These three flags are private, with paired accessors; isAdTop and isAdBottom below are
     * package-visible as well.
     */
    private boolean isAdF = false;
    private boolean isAdG = false;
    private boolean isEnd = false;
    boolean isAdTop = false;
    boolean isAdBottom = false;

    public String getCateId() {
        return cateId;
    }

    public String getCaption() {
        return caption;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSozaiId() {
        return sozaiId;
    }

    public String getSpecialId() {
        return specialId;
    }

    public boolean isAdBottom() {
        return isAdBottom;
    }

    public boolean isAdF() {
        return isAdF;
    }

    public boolean isAdG() {
        return isAdG;
    }

    public boolean isAdTop() {
        return isAdTop;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setAdBottom(boolean isAdBottom) {
        this.isAdBottom = isAdBottom;
    }

    public void setAdF(boolean isAd) {
        this.isAdF = isAd;
    }

    public void setAdG(boolean isAdG) {
        this.isAdG = isAdG;
    }

    public void setAdTop(boolean isAdTop) {
        this.isAdTop = isAdTop;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setEnd(boolean end) {
        this.isEnd = end;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setSozaiId(String sozaiId) {
        this.sozaiId = sozaiId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }


}
