/*
 * Checks the app's two web screens against the local server. InnerViewActivity must load the given
 * url and turn a mailto link into an outgoing SENDTO intent with cc, subject and body as extras.
 * It must keep handling links after another instance is destroyed, and close from its button.
 * WebViewActivity must show the title extra in its header unless headerHidde is true. Both its
 * back button and the back key must return to SettingsActivity.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebPagesTest extends StandInTest {

    @Test
    public void innerViewLoadsTheUrlAndHandsMailtoLinksToAMailApp() throws Exception {
        String url = server.baseUrl() + "/app/faq.php";
        device.send("start InnerViewActivity url=" + url);
        WebView web = device.top().findViewById(R.id.inner_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        String mail = "mailto:help@example.com?cc=desk@example.com&subject=Hello&body=Hi";
        // True means the WebView client handled the link itself rather than letting the WebView
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mail));
        device.send("wait 0");
        String screen = device.screen();
        // The outgoing intent is printed as action, then data, then a space before the extras. The
        // whole screen is passed as the failure message so a failed check shows what was printed.
        assertTrue(screen, screen.contains("intent out: android.intent.action.SENDTO " + mail + " "));
        assertTrue(screen.contains(" android.intent.extra.CC=desk@example.com"));
        assertTrue(screen.contains(" android.intent.extra.SUBJECT=Hello"));
        assertTrue(screen.contains(" android.intent.extra.TEXT=Hi"));

        device.send("tap innerview_close");
        assertNull(device.top());
    }

    @Test
    public void innerViewOutlivesAnOlderOneAndIgnoresMailtoWithoutAMailApp() throws Exception {
        String url = server.baseUrl() + "/app/faq.php";
        Intent intent = new Intent(App.getInstance(), InnerViewActivity.class).putExtra("url", url);
        ActivityController<InnerViewActivity> older = Robolectric.buildActivity(InnerViewActivity.class, intent).setup();
        ActivityController<InnerViewActivity> newer = Robolectric.buildActivity(InnerViewActivity.class, intent).setup();
        // Only the older instance is destroyed, so the checks below show that the newer one's
        // WebView still handles links afterwards.
        older.pause().stop().destroy();

        WebView web = newer.get().findViewById(R.id.inner_webview);
        String next = server.baseUrl() + "/app/info.php";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // With this Robolectric check on, starting an activity that no registered activity
        // resolves throws. Nothing handles mailto here, so the next call must absorb that and
        // still report the link as handled.
        shadowOf(App.getInstance()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        newer.pause().stop().destroy();
    }

    @Test
    public void webViewShowsTheTitleHidesTheHeaderWhenAskedAndBackCloses() throws Exception {
        open(SettingsActivity.class);
        String url = server.baseUrl() + "/app/etc.php";
        device.send("start WebViewActivity url=" + url + " title=Extra headerHidde=false");
        assertTrue(device.screen().contains("  webview_header_title \"Extra\"\n"));
        assertEquals(url, shadowOf((WebView) device.top().findViewById(R.id.web_view)).getLastLoadedUrl());
        device.send("tap webview_header_button_back");
        assertEquals(SettingsActivity.class, device.top().getClass());

        device.send("start WebViewActivity url=" + url + " title=Extra headerHidde=true");
        // No view whose id name contains webview_header may appear in the printed screen once the
        // header is hidden.
        assertFalse(device.screen().contains("webview_header"));
        device.send("back");
        assertEquals(SettingsActivity.class, device.top().getClass());
    }
}
