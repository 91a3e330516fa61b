/*
 * Checks Home against the server set up by StandInTest. The startup request stores option urls,
 * and the five pickup blocks open screens by item type. The four tabs fill lists with ad and end
 * rows, pages load on scroll, and recycled rows are reset. Header and footer follow scrolling,
 * while errors, back presses and the webpage flag parsing of HomePickResData are covered too. Most
 * tests tap a view, capture device.screen() and return, so each step starts from Home again.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import jp.co.melsavex.cocorostamp.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Home against the stamp server stand-in, on a screen tall enough for the whole pickup grid. */
@Config(qualifiers = "w320dp-h900dp")
public class HomeActivityTest extends StandInTest {

    private HomeActivity openHome() throws Exception {
        return open(HomeActivity.class);
    }

    /**
     * The pick_area grid has one child per block, A to E. Cells inside a block are found by the
     * resource name "pick_img" plus the cell number, so cells count from 1.
     */
    private View pickCell(HomeActivity home, int block, int cell) {
        GridLayout grid = home.findViewById(R.id.pick_area);
        return grid.getChildAt(block).findViewById(home.getResources()
                .getIdentifier("pick_img" + cell, "id", home.getPackageName()));
    }

    /** Taps the view, returns the screen the app then shows, and comes back to Home. */
    private String tapAndBack(View view) throws Exception {
        // The pump lets the started screen come up before its text is captured.
        device.tap(view);
        device.pump();
        String screen = device.screen();
        // Back is sent only when another activity is on top. An intent sent to the browser leaves
        // Home on top, and a back press there would start the exit toast.
        if (!(device.top() instanceof HomeActivity)) {
            device.send("back");
        }
        return screen;
    }

    /**
     * Maps each row to one letter: E for the end row, F for adF, G for adG and "." for a content
     * row. The end check comes first, so an end row with an ad flag still reads E.
     */
    private static String rowKinds(HomeMateItem[] rows) {
        StringBuilder sb = new StringBuilder();
        for (HomeMateItem row : rows) {
            sb.append(row.isEnd() ? 'E' : row.isAdF() ? 'F' : row.isAdG() ? 'G' : '.');
        }
        return sb.toString();
    }

    @Test
    public void startupRequestStoresTheOptionUrls() throws Exception {
        openHome();
        // Comparing the first baseUrl().length() characters requires optInfoUrl to begin with the
        // server's base url, as the next two checks do with startsWith.
        assertEquals(server.baseUrl(), App.optInfoUrl.substring(0, server.baseUrl().length()));
        assertTrue(App.optFaqUrl.startsWith(server.baseUrl()));
        assertTrue(App.optEtcBottomRightPageUrl.startsWith(server.baseUrl()));
    }

    @Test
    public void pickupShowsBlocksAToEAndTheirCellsOpenByItemType() throws Exception {
        HomeActivity home = openHome();
        // Five children, one per pickup block A to E.
        assertEquals(5, ((GridLayout) home.findViewById(R.id.pick_area)).getChildCount());
        assertTrue(tapAndBack(pickCell(home, 0, 1)).startsWith("== SozaiActivity"));
        // The static ids hold what the tapped cell passed to the opened screen.
        assertEquals("1001", SozaiActivity.sSozaiId);
        assertTrue(tapAndBack(pickCell(home, 1, 1)).startsWith("== SeriesActivity"));
        assertEquals("101", SeriesActivity.sSeriesId);
        assertTrue(tapAndBack(pickCell(home, 1, 2)).startsWith("== SpecialActivity"));
        assertEquals("202", SpecialActivity.sSpecialId);
        assertTrue(tapAndBack(pickCell(home, 2, 1)).startsWith("== CateRankActivity"));
        assertEquals("1", CateRankActivity.sCateId);
        // item type 5 opens the browser
        assertTrue(tapAndBack(pickCell(home, 3, 2)).contains("-- intent out: android.intent.action.VIEW"));
    }

    @Test
    public void lastBlockCellsFlaggedAsWebPagesOpenTheBrowser() throws Exception {
        HomeActivity home = openHome();
        // stamps.json flags home_pickup_webpage_bottom_right only: block E's fourth cell (a special
        // on the server) becomes a web page that opens that slot's own page
        assertTrue(tapAndBack(pickCell(home, 4, 4)).contains("-- intent out: android.intent.action.VIEW "
                + App.optEtcBottomRightPageUrl + " "));
        // The first cell of the same block has no webpage flag, so it still opens by its item
        // type.
        assertTrue(tapAndBack(pickCell(home, 4, 1)).startsWith("== SeriesActivity"));
    }

    @Test
    public void tabsShowTheirIconsAndListsWithAdRows() throws Exception {
        HomeActivity home = openHome();
        PagerSlidingTabStrip tabs = home.findViewById(R.id.tabs);
        // The strip's first child holds one view per tab, four in all.
        assertEquals(4, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        // six series on one page: top ad, the rows, the end row
        assertEquals("F......E", rowKinds(HomeMateFragment.lvData[0]));
        // new stamps, first of two pages: an ad before every fourth row, no end row yet
        assertEquals("F....F....F....F....F....", rowKinds(HomeMateFragment.lvData[1]));
        // eleven checked categories: an ad row before the tenth
        assertEquals("F..........G.E", rowKinds(HomeMateFragment.lvData[3]));
        // home_mate_image4 is the fourth image of a grid row, which the new-stamps tab shows.
        device.send("page mate_pager 1");
        assertTrue(device.screen().contains("home_mate_image4"));
    }

    @Test
    public void scrollingAListToItsEndLoadsTheNextPageUntilTheLast() throws Exception {
        HomeActivity home = openHome();
        device.send("page mate_pager 1");
        // The first scroll adds the second page: 43 rows, with 8 blocks of an ad and four rows,
        // then an ad, a row and the end row.
        device.send("scroll listView");
        assertEquals("F....F....F....F....F....F....F....F....F.E", rowKinds(HomeMateFragment.lvData[1]));
        device.send("scroll listView");
        // The end row marks the last page, so a further scroll adds nothing and the pager stays on
        // tab 1.
        assertEquals(43, HomeMateFragment.lvData[1].length);
        assertEquals(1, home.mMatePager.getCurrentItem());
    }

    @Test
    public void aPageThatArrivesAfterTheUserSwitchedTabsGoesToItsOwnTab() throws Exception {
        HomeActivity home = openHome();
        device.send("page mate_pager 1");
        // the new-stamps list reached its end, then the user went back to the first tab
        home.setMateData2(1, home.getLoadPagePoint(1));
        home.setLoadPagePoint(1);
        home.mMatePager.setCurrentItem(0);
        device.pump();
        // Tab 0 keeps its single page while tab 1 holds the delivered page, and the pager stays on
        // tab 0.
        assertEquals("F......E", rowKinds(HomeMateFragment.lvData[0]));
        assertEquals(43, HomeMateFragment.lvData[1].length);
        assertEquals(0, home.mMatePager.getCurrentItem());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnItem() throws Exception {
        HomeActivity home = openHome();
        HomeActivity.PAGE_POSITION = 1; // rows without a name show as grids of four
        HomeMateItem single = new HomeMateItem();
        single.setName("Cats");
        single.setImg("/sozai/s00101/s00101_001.png");
        HomeMateItem grid = new HomeMateItem();
        // A grid item's image text is id:path pairs separated by ";".
        grid.setImg("1001:/sozai/s00101/s00101_001.png;1002:/sozai/s00101/s00101_002.png;"
                + "1003:/sozai/s00101/s00101_003.png;1004:/sozai/s00101/s00101_004.png");
        HomeMateItem shortGrid = new HomeMateItem();
        shortGrid.setImg("1001:/sozai/s00101/s00101_001.png");
        HomeMateAdapter adapter = new HomeMateAdapter(home, R.layout.listview_home_mate_item,
                new HomeMateItem[] {single, grid, shortGrid}, 0);
        ViewGroup parent = home.findViewById(R.id.pick_area);

        // Row 1 reuses the view made for the single item. All three extra images must then be
        // visible and no click listener may remain on the row.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        for (int id : new int[] {R.id.home_mate_image2, R.id.home_mate_image3, R.id.home_mate_image4}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        assertFalse(row.hasOnClickListeners());
        // Reusing the grid row for the single item must set the stamp width back to WRAP_CONTENT.
        row = adapter.getView(0, row, parent);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.home_mate_stamp).getLayoutParams().width);
        row = adapter.getView(2, row, parent);
        // A grid item with a single pair yields a row with no children.
        assertEquals(0, ((ViewGroup) row).getChildCount());
    }

    @Test
    public void headerFollowsTheListAndFooterHidesWhileScrolling() throws Exception {
        HomeActivity home = openHome();
        View header = home.findViewById(R.id.header);
        device.send("scroll listView");
        // Scrolling the list moves the header up, so its translation becomes negative.
        assertTrue(header.getTranslationY() < 0);
        ListView list = (ListView) device.find("listView", 0);
        // The scroll holder at key index 0 is the first tab's fragment, whose listener is called
        // directly below.
        HomeMateFragment fragment = (HomeMateFragment) home.mMateAdapter.getScrollTabHolders().valueAt(0);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(View.GONE, home.findViewById(R.id.home_footer_bar).getVisibility());
        // While a touch scroll runs, pickup taps are disabled through the static flag.
        assertFalse(HomeActivity.pickClickEnble);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_footer_bar).getVisibility());
    }

    @Test
    public void listRowsOpenTheScreenOfTheirTab() throws Exception {
        openHome();
        assertTrue(tapAndBack(device.find("home_mate_listview_row_layout", 1)).startsWith("== SeriesActivity"));
        device.send("page mate_pager 1");
        assertTrue(tapAndBack(device.find("home_mate_image2", 0)).startsWith("== SozaiActivity"));
        device.send("page mate_pager 2");
        assertTrue(tapAndBack(device.find("home_mate_listview_row_layout", 1)).startsWith("== SpecialActivity"));
        device.send("page mate_pager 3");
        String screen = tapAndBack(device.find("home_mate_listview_row_layout", 1));
        assertTrue(screen.startsWith("== CateActivity"));
        // The category screen's title must equal CateActivity.sCateTitle, set by the tapped row.
        assertTrue(screen.contains("cate_header_title \"" + CateActivity.sCateTitle + "\""));
    }

    @Test
    public void menuOpensSettingsAndFooterOpensFavorites() throws Exception {
        openHome();
        device.send("tap home_header_menu");
        assertTrue(device.top() instanceof SettingsActivity);
        device.send("back");
        device.send("tap home_footer_bar");
        assertTrue(device.top() instanceof FavoriteActivity);
    }

    @Test
    public void unreachableServerShowsTheRestartPrompt() throws Exception {
        // Port 1 on the loopback address is not expected to answer, so Home's first request fails
        // and the restart dialog appears. Its positive button leads to StartActivity.
        App.httpHost = "http://127.0.0.1:1";
        openHome();
        assertTrue(device.screen().contains("エラーが発生しました。再起動しますか？"));
        device.send("dialog positive");
        assertTrue(device.top() instanceof StartActivity);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        openHome();
        device.send("back");
        assertTrue(device.screen().contains("toast: もう一度押すとアプリが終了します"));
        // After 2.5 seconds the first back press no longer counts, so the next one stays on Home.
        // The third follows within two seconds and closes the app.
        device.send("wait 2.5");
        device.send("back");
        assertTrue(device.top() instanceof HomeActivity);
        device.send("back");
        assertTrue(device.screen().startsWith("== (no activity"));
    }

    @Test
    public void webpageFlagsAndTitlesAreParsedFromTheirFlagTitleText() {
        // Each field is "flag,title". "1,News" gives true and "News", and "0," gives false with an
        // empty title. The three-part "1,a,b" gives true with an empty title, and a lone "," gives
        // false.
        HomePickResData data = new Gson().fromJson("{\"home_pickup_webpage\":\"1,News\","
                + "\"home_pickup_webpage_top\":\"0,\",\"home_pickup_webpage_bottom\":\"1,a,b\","
                + "\"home_pickup_webpage_top_left\":\",\"}", HomePickResData.class);
        assertTrue(data.getHomePickupWebpageFlag());
        assertEquals("News", data.getHomePickupWebpageTitle());
        assertFalse(data.getHomePickupWebpageTopFlag());
        assertEquals("", data.getHomePickupWebpageTopTitle());
        assertTrue(data.getHomePickupWebpageBottomFlag());
        assertEquals("", data.getHomePickupWebpageBottomTitle());
        assertFalse(data.getHomePickupWebpageTopLeftFlag());
    }
}
