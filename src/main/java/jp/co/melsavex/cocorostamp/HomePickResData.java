/*
 * Gson shape of the home pickup response: seven webpage settings, each a "flag,title" string, plus
 * PickData groups of HomePickItem. Every flag getter returns true only when the text before the
 * first comma is exactly "1". Every title getter returns the text after the comma only when the
 * string splits into exactly two parts, and "" otherwise. A null setting makes its getters throw
 * NullPointerException.
 */
package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

public class HomePickResData {
    @SerializedName("home_pickup_webpage")
    private String homePickupWebpage;
    @SerializedName("home_pickup_webpage_top")
    private String homePickupWebpageTop;
    @SerializedName("home_pickup_webpage_bottom")
    private String homePickupWebpageBottom;
    @SerializedName("home_pickup_webpage_top_left")
    private String homePickupWebpageTopLeft;
    @SerializedName("home_pickup_webpage_bottom_left")
    private String homePickupWebpageBottomLeft;
    @SerializedName("home_pickup_webpage_top_right")
    private String homePickupWebpageTopRight;
    @SerializedName("home_pickup_webpage_bottom_right")
    private String homePickupWebpageBottomRight;
    @SerializedName("data")
    private PickData[] pickDataList;


    /**
     * "1,News" gives true and "0,News" gives false. "," splits into an empty array because
     * trailing empty strings are dropped, so it reaches return false.
     */
    public Boolean getHomePickupWebpageBottomFlag() {
        String[] flagTilte = homePickupWebpageBottom.split(",");
        if (flagTilte.length > 0)
            return flagTilte[0].equals("1");
        return false;
    }

    public Boolean getHomePickupWebpageBottomLeftFlag() {
        String[] flagTilte = homePickupWebpageBottomLeft.split(",");
        if (flagTilte.length > 0)
            return flagTilte[0].equals("1");
        return false;
    }

    /**
     * "1,News" gives "News"; "1" and "1," split to one part and "1,a,b" to three, so each of these
     * gives "".
     */
    public String getHomePickupWebpageBottomLeftTitle() {
        String[] flagTilte = homePickupWebpageBottomLeft.split(",");
        String title = "";
        if (flagTilte.length == 2) {
            title = flagTilte[1];
        }
        return title;
    }

    public Boolean getHomePickupWebpageBottomRightFlag() {
        String[] flagTilte = homePickupWebpageBottomRight.split(",");
        if (flagTilte.length > 0)
            return flagTilte[0].equals("1");
        return false;
    }

    public String getHomePickupWebpageBottomRightTitle() {
        String[] flagTilte = homePickupWebpageBottomRight.split(",");
        String title = "";
        if (flagTilte.length == 2) {
            title = flagTilte[1];
        }
        return title;
    }

    public String getHomePickupWebpageBottomTitle() {
        String[] flagTilte = homePickupWebpageBottom.split(",");
        String title = "";
        if (flagTilte.length == 2) {
            title = flagTilte[1];
        }
        return title;
    }

    /**
     * Same flag rule as the other webpage settings, applied to the unsuffixed one.
     */
    public Boolean getHomePickupWebpageFlag() {
        String[] flagTilte = homePickupWebpage.split(",");
        if (flagTilte.length > 0)
            return flagTilte[0].equals("1");
        return false;
    }

    public String getHomePickupWebpageTitle() {
        String[] flagTilte = homePickupWebpage.split(",");
        String title = "";
        if (flagTilte.length == 2) {
            title = flagTilte[1];
        }
        return title;
    }


    public Boolean getHomePickupWebpageTopFlag() {
        String[] flagTilte = homePickupWebpageTop.split(",");
        if (flagTilte.length > 0)
            return flagTilte[0].equals("1");
        return false;
    }

    public Boolean getHomePickupWebpageTopLeftFlag() {
        String[] flagTilte = homePickupWebpageTopLeft.split(",");
        if (flagTilte.length > 0)
            return flagTilte[0].equals("1");
        return false;
    }

    public String getHomePickupWebpageTopLeftTitle() {
        String[] flagTilte = homePickupWebpageTopLeft.split(",");
        String title = "";
        if (flagTilte.length == 2) {
            title = flagTilte[1];
        }
        return title;
    }

    public Boolean getHomePickupWebpageTopRightFlag() {
        String[] flagTilte = homePickupWebpageTopRight.split(",");
        if (flagTilte.length > 0)
            return flagTilte[0].equals("1");
        return false;
    }

    public String getHomePickupWebpageTopRightTitle() {
        String[] flagTilte = homePickupWebpageTopRight.split(",");
        String title = "";
        if (flagTilte.length == 2) {
            title = flagTilte[1];
        }
        return title;
    }

    public String getHomePickupWebpageTopTitle() {
        String[] flagTilte = homePickupWebpageTop.split(",");
        String title = "";
        if (flagTilte.length == 2) {
            title = flagTilte[1];
        }
        return title;
    }

    public PickData[] getPickDataList() {
        return pickDataList;
    }

    public void setPickDataList(PickData[] pickDataList) {
        this.pickDataList = pickDataList;
    }


    /**
     * One pickup section: a type string plus its items under the JSON key "item".
     */
    static class PickData {
        private String type;

        @SerializedName("item")
        private HomePickItem[] itemList;

        public HomePickItem[] getItemList() {
            return itemList;
        }

        public String getType() {
            return type;
        }

        public void setItemList(HomePickItem[] itemList) {
            this.itemList = itemList;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
