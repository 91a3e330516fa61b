/*
 * Checks the category ranking screen. A pickup cell opens the screen on its category, and rows
 * open stamp screens. The tab strip is cut to ten tabs with shortened names, and list pages arrive
 * with an ad row after every four stamps. A page delivered after a tab switch lands in its own
 * tab, and a failed request shows a toast. Category data and page sizes come from the server
 * behind StandInTest, and tests choose the category by setting the static CateRankActivity.sCateId
 * before the screen opens.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CateRankActivityTest extends StandInTest {

    private String text(String id, int n) {
        return ((TextView) device.find(id, n)).getText().toString();
    }

    /** The texts of all tabs of the strip, scrolled into view or not. */
    private List<String> tabs() {
        // The tab views sit in the first child of the cate_rank_tabs view, one child per tab, each
        // holding a cust_tab_text.
        ViewGroup strip = (ViewGroup) ((ViewGroup) device.find("cate_rank_tabs", 0)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            texts.add(((TextView) strip.getChildAt(i).findViewById(R.id.cust_tab_text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void pickupOpensTheRankingOfItsCategoryAndItsRowsOpenStamps() throws Exception {
        open(HomeActivity.class);
        device.send("tap pick_cell3 1"); // "Food ranking": item type 4, category 6
        CateRankActivity rank = (CateRankActivity) device.top();
        assertEquals("Food", tabs().get(0));

        CateRankFragment page = (CateRankFragment) rank.getSupportFragmentManager().getFragments().get(0);
        View footer = device.find("cate_rank_footer_bar", 0);
        AbsListView list = (AbsListView) device.find("cate_rank_listView", 0);
        // The fragment's scroll listener is called directly: a touch scroll hides the footer bar
        // and going idle shows it again.
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(View.GONE, footer.getVisibility());
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The row title is read before the tap, so the stamp screen can be checked to show that
        // same stamp.
        String name = text("cate_rank_row_title", 0);
        device.send("tap cate_rank_row_title 0");
        assertTrue(device.top() instanceof SozaiActivity);
        assertEquals(name, text("sozai_title", 0));
        device.send("tap sozai_header_button_back");
        assertTrue(device.top() instanceof CateRankActivity);
        assertEquals("Food", tabs().get(0));

        device.send("tap cate_rank_cate_edit");
        assertTrue(device.top() instanceof CateEditActivity);
        device.send("tap cate_edit_header_back");
        assertTrue(device.top() instanceof CateRankActivity);
        device.send("tap cate_rank_header_back");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void onlyTheFirstTenCategoriesBecomeTabsAndLongNamesAreCut() throws Exception {
        // With category 12 selected, the tabs still list only the first ten categories, in their
        // own order. Names of up to five letters such as "Sorry" stay whole, and longer ones keep
        // five letters followed by "...".
        CateRankActivity.sCateId = "12";
        open(CateRankActivity.class);
        assertEquals(List.of("Weath...", "Greet...", "Thank...", "Love", "Cheer...", "Sorry", "Food",
                "Anima...", "Seaso...", "Work"), tabs());
        ViewPager pager = (ViewPager) device.find("cate_rank_pager", 0);
        device.send("tap cust_tab_text 2");
        assertEquals(2, pager.getCurrentItem());
        // Ten page swipes from tab 2 stop at index 9, the last of the ten tabs.
        device.send("page cate_rank_pager 10"); // swipes past the last tab
        assertEquals(9, pager.getCurrentItem());
        assertTrue(device.screen().contains("cust_tab_text \"Work\""));
    }

    @Test
    public void adRowsFollowEveryFourStampsAcrossPagesUntilTheLastPage() throws Exception {
        CateRankActivity.sCateId = "1"; // 65 stamps: pages of 20, 20, 20 and 5
        open(CateRankActivity.class);
        // Each round checks the list, then scrolls to its end to load the next page. The fifth
        // round still expects 65, so no load happens past the last page.
        for (int stamps : new int[]{20, 40, 60, 65, 65}) {
            ListView list = (ListView) device.find("cate_rank_listView", 0);
            // Expected rows are stamps, one ad per four stamps and one end row: for 20 stamps that
            // is 20 + 19/4 + 1 = 25, with ads at positions 4, 9, 14 and 19. For 65 it is 65 + 16 +
            // 1 = 82.
            assertEquals(stamps + (stamps - 1) / 4 + 1, list.getCount());
            // Distinct stamp ids must equal the stamp count, so a page appended twice would fail.
            Set<String> ids = new HashSet<>();
            for (int p = 0; p < list.getCount() - 1; p++) {
                CateRankItem item = (CateRankItem) list.getItemAtPosition(p);
                assertEquals("row " + p + " of " + stamps, p % 5 == 4, item.isAdF());
                assertFalse(item.isAdG());
                if (!item.isAdF()) {
                    ids.add(item.getId());
                }
            }
            // The last row must be both the end row and the adG row.
            CateRankItem last = (CateRankItem) list.getItemAtPosition(list.getCount() - 1);
            assertTrue(last.isAdG() && last.isEnd());
            assertEquals(stamps, ids.size());
            device.send("scroll cate_rank_listView");
        }
    }

    @Test
    public void aPageThatArrivesAfterTheUserSwitchedTabsGoesToItsOwnTab() throws Exception {
        CateRankActivity.sCateId = "1";
        CateRankActivity rank = open(CateRankActivity.class);
        // Tab 1's length is kept so it can be shown unchanged after tab 0 gets its page.
        int second = CateRankFragment.lvData[1].length;
        // Tab 0's next page is set up, then the pager moves to tab 1 before device.pump lets the
        // load finish.
        rank.setMateData2(0, rank.getLoadPagePoint(0));
        rank.setLoadPagePoint(0);
        ViewPager pager = (ViewPager) device.find("cate_rank_pager", 0);
        pager.setCurrentItem(1);
        device.pump();
        // 40 + 39/4 + 1 = 50 rows: two pages of stamps with their nine ad rows and the end row,
        // all in tab 0.
        assertEquals(40 + 39 / 4 + 1, CateRankFragment.lvData[0].length);
        assertEquals(second, CateRankFragment.lvData[1].length);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aFailedRankingRequestShowsAnError() throws Exception {
        CateRankActivity.sCateId = "1";
        CateRankActivity rank = open(CateRankActivity.class);
        // Port 1 on the loopback address is not expected to answer, so the next ranking request
        // fails and shows the "エラー" toast.
        App.httpHost = "http://127.0.0.1:1";
        rank.loadMateData(1, 1);
        device.pump();
        assertEquals("エラー", ShadowToast.getTextOfLatestToast());
    }
}
