package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

/**
 * One stamp, as served by get_sozai, get_sozai_list, get_series and get_special. SozaiActivity
 * also serializes a new instance holding only id and favorite as the sdata of
 * save_favorite_change; Gson leaves the null fields out, so that gives {"id":..,"favorite":..}.
 */
public class SozaiItem {
    String id;
    String name;
    String caption;
    /**
     * Image path on the server, "/sozai/" + a 6-character folder + "/" + file name.
     */
    String img;
    @SerializedName("series_id")
    String seriesId;
    /**
     * Whether the current uid has this stamp in its favourites. Primitive, so it is always
     * serialized.
     */
    boolean favorite;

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

    public String getSeriesId() {
        return seriesId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(String id) {
        this.id = id;
    }
}
