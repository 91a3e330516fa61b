/*
 * Checks the start screen's three-second hand-off to the tutorial or to Home, chosen by the stored
 * noShowTutorial flag. Also checks two Util helpers: the device id kept in preferences and the
 * pixel-to-dp conversion.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import java.util.concurrent.TimeUnit;

import jp.co.melsavex.cocorostamp.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StartActivityTest extends StandInTest {

    private Intent nextAfterStartScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // At 2.9 seconds nothing may have started yet; 100 ms more reaches 3 seconds, when the
        // next activity must start and the start screen must be finishing.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(start).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheTutorialAfterThreeSeconds() {
        assertEquals(TutorialActivity.class.getName(), nextAfterStartScreen().getComponent().getClassName());
    }

    @Test
    public void storedFlagGoesStraightHome() {
        App.sharedPreferences.edit().putBoolean("noShowTutorial", true).commit();
        assertEquals(HomeActivity.class.getName(), nextAfterStartScreen().getComponent().getClassName());
    }

    @Test
    public void freshInstallMakesAnIdAndKeepsIt() {
        // Two calls must return the same non-empty id, so the first call has to store the id it
        // makes.
        String id = Util.getMacAddressNoThread(App.getInstance());
        assertFalse(id.isEmpty());
        assertEquals(id, Util.getMacAddressNoThread(App.getInstance()));
    }

    @Test
    public void anIdKeptByTheStartScreenIsTakenOver() {
        App app = App.getInstance();
        // With the app's own preferences cleared, an id left in the StartActivity preferences file
        // must be returned unchanged.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("StartActivity", Context.MODE_PRIVATE).edit()
                .putString(Util.KEY_MAC_ADDRESS, "kept-id").commit();
        assertEquals("kept-id", Util.getMacAddressNoThread(app));
    }

    @Test
    public void pixelsConvertToDpAtTheScreenDensity() {
        DisplayMetrics metrics = App.getInstance().getResources().getDisplayMetrics();
        float density = metrics.density;
        // At density 2, 96 px is 96 / 2 = 48 dp. The old density is restored in finally because
        // the metrics object belongs to the app's resources and other code reads it too.
        metrics.density = 2f;
        try {
            assertEquals(48, Util.PXtoDP(96));
        } finally {
            metrics.density = density;
        }
    }
}
