package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

public class WebPagesTest extends StandInTest {

    @Test
    public void innerViewLoadsTheUrlAndHandsMailtoLinksToAMailApp() throws Exception {
        String url = server.baseUrl() + "/app/faq.php";
        device.send("start InnerViewActivity url=" + url);
        WebView web = device.top().findViewById(R.id.inner_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        String mail = "mailto:help@example.com?cc=desk@example.com&subject=Hello&body=Hi";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mail));
        device.send("wait 0");
        String screen = device.screen();
        assertTrue(screen, screen.contains("intent out: android.intent.action.SENDTO " + mail + " "));
        assertTrue(screen.contains(" android.intent.extra.CC=desk@example.com"));
        assertTrue(screen.contains(" android.intent.extra.SUBJECT=Hello"));
        assertTrue(screen.contains(" android.intent.extra.TEXT=Hi"));

        device.send("tap innerview_close");
        assertNull(device.top());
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
        assertFalse(device.screen().contains("webview_header"));
        device.send("back");
        assertEquals(SettingsActivity.class, device.top().getClass());
    }
}
