/*
 * Checks the rating prompt kept in the "app_valuation" preference. The first screen change stores
 * the time. A prompt shows on a later screen change once a full day has passed since the stored
 * time. The positive button opens url_advice and ends prompting, the negative button stores the
 * current time to wait another day, and the neutral button stores -2 and ends prompting. Time
 * moves only through device "wait" commands, and ShadowSystem.currentTimeMillis() reads it.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

/** App's rating prompt, shown on a screen change a day after the first screen. */
public class RatingPromptTest extends StandInTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    private long prompts() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    private long stored() {
        return App.sharedPreferences.getLong("app_valuation", 0);
    }

    /** A screen change: Settings opens over the current screen. */
    private void changeScreen() throws Exception {
        device.send("start SettingsActivity");
    }

    @Test
    public void aDayAfterTheFirstScreenRatingOpensTheStoreAndEndsThePrompt() throws Exception {
        long start = ShadowSystem.currentTimeMillis();
        changeScreen();
        // The first screen change stores the current time as the start of the wait.
        assertEquals(start, stored());
        device.send("wait 86400");
        changeScreen();
        assertEquals(1, prompts());
        device.screen();
        device.send("dialog positive");
        assertTrue(device.screen().contains("intent out: android.intent.action.VIEW "
                + device.top().getString(R.string.url_advice)));
        // The positive button closes the prompt, and two days later no screen change brings it
        // back.
        assertEquals(0, prompts());
        device.send("wait 172800");
        changeScreen();
        assertEquals(0, prompts());
    }

    @Test
    public void thePromptWaitsAFullDay() throws Exception {
        changeScreen();
        device.send("wait 86400");
        // One millisecond short of a day gives no prompt, while exactly one day does, so the day
        // counts inclusively.
        App.sharedPreferences.edit().putLong("app_valuation", ShadowSystem.currentTimeMillis() - DAY + 1).commit();
        changeScreen();
        assertEquals(0, prompts());
        App.sharedPreferences.edit().putLong("app_valuation", ShadowSystem.currentTimeMillis() - DAY).commit();
        changeScreen();
        assertEquals(1, prompts());
    }

    @Test
    public void laterWaitsAnotherDayAndNoEndsThePrompt() throws Exception {
        changeScreen();
        device.send("wait 86400");
        changeScreen();
        long later = ShadowSystem.currentTimeMillis();
        device.send("dialog negative");
        // The negative button stores the time of its press, so the next prompt needs 86400 seconds
        // more: 86399 give none and one more second gives it.
        assertEquals(later, stored());
        device.send("wait 86399");
        changeScreen();
        assertEquals(0, prompts());
        device.send("wait 1");
        changeScreen();
        assertEquals(1, prompts());
        device.send("dialog neutral");
        // The neutral button stores -2, and no prompt follows even two days later.
        assertEquals(-2, stored());
        device.send("wait 172800");
        changeScreen();
        assertEquals(0, prompts());
    }
}
