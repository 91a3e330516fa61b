package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import jp.co.melsavex.cocorostamp.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StartActivityTest extends StandInTest {

    private Intent nextAfterStartScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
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
        String id = Util.getMacAddressNoThread(App.getInstance());
        assertFalse(id.isEmpty());
        assertEquals(id, Util.getMacAddressNoThread(App.getInstance()));
    }
}
