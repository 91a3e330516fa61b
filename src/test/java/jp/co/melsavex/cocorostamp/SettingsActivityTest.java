/*
 * Checks the settings list: its 14 rows, how header rows are styled, where each row leads, and
 * that header rows stay inert after scrolling recycles row views. Outgoing intents and toasts are
 * read from the device's screen text, and web pages from the WebView shadow's last loaded URL.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

public class SettingsActivityTest extends StandInTest {

    /**
     * Reads from the current top activity, so it must be called while the web page screen is on
     * top.
     */
    private String loadedUrl() {
        return shadowOf((WebView) device.top().findViewById(R.id.inner_webview)).getLastLoadedUrl();
    }

    private void assertTop(Class<?> activity) {
        assertEquals(activity, device.top().getClass());
    }

    @Test
    public void rowsOpenTheirPagesAndTheMenuButtonCloses() throws Exception {
        // From Home, whose start request sets the option URLs.
        open(HomeActivity.class);
        device.send("tap home_header_menu");
        ListView list = (ListView) device.find("settings_listView", 0);
        assertEquals(14, list.getCount());
        // Only rows laid out on screen are children, so the styling check covers getChildCount
        // rows rather than all 14.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Positions 0, 2 and 5 are section headers: grey background with the go view hidden;
            // every other row is white with it shown.
            boolean header = i == 0 || i == 2 || i == 5;
            View row = list.getChildAt(i);
            assertEquals(header ? 0xFFE6E6E6 : 0xFFFFFFFF, ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(header ? View.GONE : View.VISIBLE, row.findViewById(R.id.settings_listview_row_go_act).getVisibility());
        }
        device.screen();

        device.send("tapText お知らせ");
        assertTrue(App.optInfoUrl.endsWith("/app/info.php"));
        assertEquals(App.optInfoUrl, loadedUrl());
        device.send("back");
        device.send("tapText PlayStoreで評価する");
        assertTrue(device.screen().contains("intent out: android.intent.action.VIEW "
                + device.top().getString(R.string.url_advice) + "\n"));
        device.send("tapText 紹介する");
        assertTrue(device.screen().contains("intent out: android.intent.action.SEND type=text/plain "
                + "android.intent.extra.TEXT=" + App.optIntroMessage + "\n"));
        device.send("tapText カテゴリ編集");
        assertTop(CateEditActivity.class);
        device.send("tap cate_edit_header_back");
        assertTop(SettingsActivity.class);
        // The later rows are below the visible part of the list, so it is scrolled before they are
        // tapped.
        device.send("scroll settings_listView");
        device.send("tapText チュートリアル");
        assertTop(TutorialActivity.class);
        // Paging the tutorial to page 6 ends it and returns to settings.
        device.send("page pager 6");
        assertTop(SettingsActivity.class);
        device.send("tapText よくある質問と回答");
        assertEquals(App.optFaqUrl, loadedUrl());
        assertTrue(App.optFaqUrl.endsWith("/app/faq.php"));
        device.send("tap innerview_close");
        device.screen();
        device.send("tapText お問い合わせ");
        assertTrue(device.screen().contains("intent out: android.intent.action.VIEW https://support.example/form/form.html?ココロスタンプ "));
        device.send("tapText プライバシーポリシー");
        assertTrue(device.screen().contains("intent out: android.intent.action.VIEW https://support.example/privacy.html#privacy "));
        device.send("tapText バージョン");
        assertTrue(device.screen().contains("-- toast: ver:1.4.1\n"));
        android.app.Activity settings = device.top();
        device.send("tap settings_header_menu");
        // The menu button must finish the settings screen, not just cover it.
        assertTrue(settings.isDestroyed());
        assertFalse(device.screen().contains("intent out"));
    }

    /** Header rows, id 2 among them, have no page, also when a recycled row shows them. */
    @Test
    public void headerRowsDoNothingAfterAFingerScroll() throws Exception {
        open(SettingsActivity.class);
        ListView list = (ListView) device.find("settings_listView", 0);
        // Thirty steps down and thirty back up bring the list back to its start in finger-sized
        // steps, so row views are recycled and bound to other positions before the headers are
        // tapped.
        for (int i = 0; i < 60; i++) {
            list.scrollListBy(i < 30 ? 20 : -20);
        }
        device.screen();
        for (String header : new String[] {"インフォメーション", "アプリ", "カテゴリ"}) {
            device.send("tapText " + header);
            assertTop(SettingsActivity.class);
            // No new screen line beginning with the event marker may appear, so a header tap must
            // open nothing and show no toast.
            assertFalse(device.screen().contains("\n-- "));
        }
    }
}
