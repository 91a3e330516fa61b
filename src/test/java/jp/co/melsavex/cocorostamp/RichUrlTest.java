/*
 * Checks that a launch carrying a rich URL lands on HomeActivity, which sends a VIEW intent for
 * that URL once. Reopening Home through the settings menu must not send it again.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RichUrlTest extends StandInTest {

    @Test
    public void homeOpensTheRichUrlOfItsLaunchOnce() throws Exception {
        // Skips the tutorial so that the start screen goes straight to Home.
        App.sharedPreferences.edit().putBoolean("noShowTutorial", true).commit();
        device.send("start StartActivity com.nifcloud.mbaas.RichUrl=https://news.example/sale");
        device.send("wait 3");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertTrue(device.screen().contains("intent out: android.intent.action.VIEW https://news.example/sale "));
        device.send("tap home_header_menu");
        device.send("tap settings_header_menu");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertFalse(device.screen().contains("intent out"));
    }
}
