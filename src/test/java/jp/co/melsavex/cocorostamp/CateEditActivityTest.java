/*
 * Drives the category edit screen through device commands and checks three things. Edits to row
 * order and checks must show up both in the ranking tabs and in the edit list when it is reopened.
 * Edits that cancel out must queue no save_cate_change request. Recreating the activity must leave
 * exactly one list fragment. The edit screen is reached from CateRankActivity, from
 * SettingsActivity and as a directly built activity, so each test enters it by a different path.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CateEditActivityTest extends StandInTest {

    /**
     * Each entry is an id:checked pair such as "2:false", so comparing the first five entries
     * checks order and checks in one assertion.
     */
    private List<String> rows() {
        return ((CateEditActivity) device.top()).mFragment.getItemEditRes().subList(0, 5);
    }

    @Test
    public void editedOrderAndChecksComeBackInTheRankingAndTheEditList() throws Exception {
        CateRankActivity.sCateId = "1";
        open(CateRankActivity.class);
        device.send("tap cate_rank_cate_edit");
        assertEquals(List.of("1:true", "2:true", "3:true", "4:true", "5:true"), rows());
        // Starting from 1,2,3,4,5, the tap unchecks category 2 and the drag moves the row at index
        // 3 (category 4) to index 1, which gives the 1,4,2,3,5 order with 2:false expected after
        // reopening.
        device.send("tap cate_edit_row_plus 1");
        device.send("drag android:list 3 1");
        device.send("scroll android:list");
        assertTrue(device.screen().contains("cate_edit_footer_bar"));
        device.send("tap cate_edit_header_back");

        assertTrue(device.top() instanceof CateRankActivity);
        // Tabs 1 and 2 of the ranking now show the cut names in the new order, read back after the
        // edit screen closes.
        assertEquals("Cheer...", ((TextView) device.find("cust_tab_text", 1)).getText().toString());
        assertEquals("Thank...", ((TextView) device.find("cust_tab_text", 2)).getText().toString());
        device.send("tap cate_rank_cate_edit");
        assertEquals(List.of("1:true", "4:true", "2:false", "3:true", "5:true"), rows());
    }

    @Test
    public void leavingWithoutAChangePostsNothing() throws Exception {
        // Records the url of every request queued from here on, so the final assertion can look
        // for a save call.
        List<String> queued = new ArrayList<>();
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request.getUrl());
            }
        });
        open(SettingsActivity.class);
        device.send("tapText カテゴリ編集");
        // The two taps on row 0 and the drag out and back return the list to its starting state,
        // so leaving the screen must post nothing.
        device.send("tap cate_edit_row_plus 0");
        device.send("tap cate_edit_row_plus 0");
        device.send("drag android:list 0 2");
        device.send("drag android:list 2 0");
        device.send("tap cate_edit_header_back");
        assertTrue(device.top() instanceof SettingsActivity);
        // The queued urls are the failure message, so a failing run shows which requests went out.
        assertTrue(queued.toString(), queued.stream().noneMatch(url -> url.contains("save_cate_change")));
    }

    @Test
    public void aRecreatedEditScreenHoldsOneList() throws Exception {
        ActivityController<CateEditActivity> edit = Robolectric.buildActivity(CateEditActivity.class).setup();
        device.pump();
        // The pump before recreating lets the first fragment attach. The assertions then require
        // the recreated activity's mFragment to be the single fragment found under "dslvTag", so a
        // fresh fragment added beside the restored one would fail them.
        edit.recreate();
        device.pump();
        assertEquals(1, edit.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CateEditListFragment).count());
        assertEquals(edit.get().mFragment, edit.get().getSupportFragmentManager().findFragmentByTag("dslvTag"));
    }
}
