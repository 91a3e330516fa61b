/*
 * Opens each stamp-listing screen after setting its static id, records the API requests the app
 * queues, and checks titles, grid child counts and back navigation. Grid counts include ad rows:
 * each full page of 20 gets one after its 16th stamp, so one page gives 21 children and two pages
 * give 42. The favourites tests add stamps through SozaiActivity and read them back on the
 * favourites screen for the uid of the test.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The stamp, series, special, category and favourites screens against the stamp server
 * stand-in: series 101 has 60 stamps, special 202 has 42 and category 1 has 65 (20 a page).
 */
public class StampScreensTest extends StandInTest {

    /** The app's API requests from now on, as "name?query" without the uid, appver and osver. */
    private List<String> requests() {
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // Only requests queued after this call are recorded, so callers make it before the action
        // they check; clearing the returned list starts the record again.
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                // Cuts everything up to /app/ and then the uid and all that follows it, so
                // .../app/get_series.php?series_id=101&uid=… becomes get_series.php?series_id=101.
                // This works only while uid comes after the other query parameters.
                urls.add(request.getUrl().replaceFirst(".*/app/", "").replaceFirst("[?&]uid=.*", ""));
            }
        });
        return urls;
    }

    private GridLayout grid(String id) {
        return (GridLayout) device.find(id, 0);
    }

    private String text(int id) {
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    private int favoriteIcon() {
        // The resource the favourite button was last set from: item_okini_1 when the stamp is not
        // a favourite and item_okini_2 when it is.
        return shadowOf(((ImageView) device.top().findViewById(R.id.btn_favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sozaiShowsTheStampAndItsSeriesAndSwapsTheHeaderOnATap() throws Exception {
        SozaiActivity.sSozaiId = "1001";
        SozaiActivity.backCls = HomeActivity.class;
        List<String> urls = requests();
        open(SozaiActivity.class);
        assertEquals("Hello", text(R.id.sozai_title));
        // Opening a stamp requests the stamp first, then page 1 of its series with kubun=1.
        assertEquals(Arrays.asList("get_sozai.php?cnt=1&sozai_id=1001", "get_sozai_list.php?kubun=1&series_id=101&pg=1"), urls);
        GridLayout grid = grid("sozai_series_layout");
        // 20 stamps and, after the 16th, a row across all four columns holding the banner
        assertEquals(21, grid.getChildCount());
        ViewGroup adRow = (ViewGroup) grid.getChildAt(16);
        assertEquals(grid.getWidth(), adRow.getWidth());
        assertEquals("AD banner", ((TextView) ((ViewGroup) adRow.getChildAt(0)).getChildAt(0)).getText().toString());

        View first = grid.getChildAt(0);
        urls.clear();
        // /5 selects the sixth child of the grid, which is stamp 1006.
        device.send("tap sozai_series_layout/5");
        assertEquals("Hi there", text(R.id.sozai_title));
        assertEquals(Arrays.asList("get_sozai.php?cnt=1&sozai_id=1006"), urls);
        // Tapping another stamp fetches only that stamp, and the grid keeps the same view objects,
        // so the series list is not rebuilt.
        assertSame(first, grid.getChildAt(0));
        assertEquals(21, grid.getChildCount());

        device.send("tap sozai_header_button_back");
        assertEquals(HomeActivity.class, device.top().getClass());
    }

    @Test
    public void seriesOpensAStampWhoseBackLeadsToTheSeries() throws Exception {
        SeriesActivity.sSeriesId = "101";
        List<String> urls = requests();
        open(SeriesActivity.class);
        assertEquals("Happy Cat", text(R.id.series_title));
        // The series screen requests the series itself, then page 1 of its stamps with kubun=1.
        assertEquals(Arrays.asList("get_series.php?series_id=101", "get_sozai_list.php?kubun=1&series_id=101&pg=1"), urls);
        assertEquals(21, grid("series_sozai_layout").getChildCount());

        device.send("tap series_sozai_layout/2");
        assertEquals("Good night", text(R.id.sozai_title));
        device.send("tap sozai_header_button_back");
        // Back from the stamp returns to the series screen, which still shows its title.
        assertEquals("Happy Cat", text(R.id.series_title));
        device.send("tap series_home_back");
        assertEquals(HomeActivity.class, device.top().getClass());
    }

    @Test
    public void specialOpensAStampAndGoesBackHome() throws Exception {
        SpecialActivity.sSpecialId = "202";
        List<String> urls = requests();
        open(SpecialActivity.class);
        assertEquals("Best Greetings", text(R.id.special_title));
        // Specials use kubun=2 with special_id in place of series_id.
        assertEquals(Arrays.asList("get_special.php?special_id=202", "get_sozai_list.php?kubun=2&special_id=202&pg=1"), urls);
        assertEquals(21, grid("special_series_layout").getChildCount());

        device.send("tap special_series_layout/0");
        assertEquals("Hello", text(R.id.sozai_title));
        device.send("tap sozai_header_button_back");
        device.send("tap special_home_back");
        assertEquals(HomeActivity.class, device.top().getClass());
    }

    @Test
    public void categoryShowsItsTitleAndOpensAStampWhoseBackLeadsToIt() throws Exception {
        CateActivity.sCateId = "1";
        CateActivity.sCateTitle = "Greetings";
        List<String> urls = requests();
        open(CateActivity.class);
        assertEquals("Greetings", text(R.id.cate_header_title));
        // Categories use kubun=3 and make no request for a title; the header shows sCateTitle.
        assertEquals(Arrays.asList("get_sozai_list.php?kubun=3&cate_id=1&pg=1"), urls);

        device.send("tap cate_sozai_layout/1");
        assertEquals("Good morning", text(R.id.sozai_title));
        device.send("tap sozai_header_button_back");
        assertEquals(CateActivity.class, device.top().getClass());
        assertEquals("Greetings", text(R.id.cate_header_title));
    }

    @Test
    public void favoritesPageTheUidsStampsNewestFirst() throws Exception {
        SozaiActivity.sSozaiId = "1001";
        SozaiActivity sozai = open(SozaiActivity.class);
        // Adds stamps 1001 to 1021, 21 in all, so the favourites need two pages; pumping after
        // each one lets its request finish before the next id is set.
        for (int id = 1001; id <= 1021; id++) {
            SozaiActivity.sSozaiId = String.valueOf(id);
            sozai.sendFavoriteChangeReq(true);
            device.pump();
        }
        List<String> urls = requests();
        device.send("tap sozai_footer_bar");
        // kubun=4 carries no id of its own; the favourites come from the uid that requests()
        // strips off.
        assertEquals(Arrays.asList("get_sozai_list.php?kubun=4&pg=1"), urls);
        assertEquals(21, grid("favorite_sozai_layout").getChildCount());
        device.send("scroll favorite_scrollview");
        // Page 2 holds the one remaining stamp, and a page that short gets no ad row, so 21
        // children become 22.
        assertEquals(22, grid("favorite_sozai_layout").getChildCount());

        device.send("tap favorite_sozai_layout/0");
        // Newest first, so child 0 is stamp 1021, the last one added.
        assertEquals("Hello 2", text(R.id.sozai_title));
        // Opening a stamp from favourites sets backCls so that back returns there.
        assertEquals(FavoriteActivity.class, SozaiActivity.backCls);
    }

    @Test
    public void pagesStopAfterTheLastOneAndOnlyItGetsTheRectangleAd() throws Exception {
        CateActivity.sCateId = "1";
        List<String> urls = requests();
        open(CateActivity.class);
        device.send("scroll cate_scrollview");
        device.send("scroll cate_scrollview");
        // After two scrolls, pages 1 to 3 are loaded and the rectangle ad is still empty.
        assertEquals(0, ((ViewGroup) device.top().findViewById(R.id.big_ad_view)).getChildCount());
        // One of these scrolls reaches page 4, the last; the others must request nothing more.
        for (int i = 0; i < 4; i++) {
            device.send("scroll cate_scrollview");
        }
        List<String> pages = new ArrayList<>();
        for (int pg = 1; pg <= 4; pg++) {
            pages.add("get_sozai_list.php?kubun=3&cate_id=1&pg=" + pg);
        }
        assertEquals(pages, urls);
        // 65 stamps and an ad row after the 16th stamp of each of the three full pages
        assertEquals(68, grid("cate_sozai_layout").getChildCount());
        assertEquals(1, ((ViewGroup) device.top().findViewById(R.id.big_ad_view)).getChildCount());
    }

    @Test
    public void favouriteRoundTripsThroughTheServer() throws Exception {
        SozaiActivity.sSozaiId = "1001";
        SozaiActivity.backCls = HomeActivity.class;
        open(SozaiActivity.class);
        assertEquals(R.drawable.item_okini_1, favoriteIcon());
        device.send("tap btn_favorite");
        assertEquals(R.drawable.item_okini_2, favoriteIcon());
        assertEquals("お気に入りに登録しました", ShadowToast.getTextOfLatestToast());

        device.send("tap sozai_footer_bar");
        // Only 1001 is a favourite for this test's uid, and a single short page gets no ad row, so
        // the grid has one child.
        assertEquals(1, grid("favorite_sozai_layout").getChildCount());
        device.send("tap favorite_sozai_layout/0");
        assertEquals("Hello", text(R.id.sozai_title));
        assertEquals(R.drawable.item_okini_2, favoriteIcon());
        device.send("tap btn_favorite");
        assertEquals(R.drawable.item_okini_1, favoriteIcon());
        assertEquals("お気に入りから削除しました", ShadowToast.getTextOfLatestToast());

        device.send("tap sozai_header_button_back");
        // Removing the favourite and going back leaves the favourites grid empty, so the list is
        // loaded again on return.
        assertEquals(0, ((ViewGroup) device.top().findViewById(R.id.favorite_sozai_layout)).getChildCount());
        device.send("tap favorite_header_back");
        assertNull(device.top());
    }

    @Test
    public void favouriteKeepsItsIconWhenTheServerDoesNotAnswer() throws Exception {
        SozaiActivity.sSozaiId = "1001";
        open(SozaiActivity.class);
        // Changed after the screen has loaded, so only the favourite request fails; the icon must
        // stay as it was and no toast may show.
        App.httpHost = "http://127.0.0.1:1";
        device.send("tap btn_favorite");
        assertEquals(R.drawable.item_okini_1, favoriteIcon());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theNextPageIsAskedForOnceAndNotBeforeTheFirst() throws Exception {
        SozaiActivity.sSozaiId = "1001";
        SeriesActivity.sSeriesId = "101";
        SpecialActivity.sSpecialId = "202";
        Class<?>[] screens = {SozaiActivity.class, SeriesActivity.class, SpecialActivity.class};
        int[][] views = {{R.id.sozai_scrollview, R.id.sozai_series_layout},
                {R.id.series_scrollview, R.id.series_sozai_layout}, {R.id.special_scrollview, R.id.special_series_layout}};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            InteractiveScrollView.OnBottomReachedListener bottom =
                    ((InteractiveScrollView) screen.findViewById(views[i][0])).getOnBottomReachedListener();
            // This call comes before page 1 has arrived and must request nothing. The two calls
            // after the pump must together request only page 2, so the grid ends with two pages,
            // not three.
            bottom.onBottomReached();
            device.pump();
            bottom.onBottomReached();
            bottom.onBottomReached();
            device.pump();
            // 40 stamps and an ad row after the 16th of each page
            assertEquals(42, ((GridLayout) screen.findViewById(views[i][1])).getChildCount());
        }
    }
}
