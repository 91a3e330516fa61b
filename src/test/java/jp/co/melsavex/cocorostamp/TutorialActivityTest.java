/*
 * Drives the tutorial through text commands on the shared device. Swiping through its six image
 * pages must keep TutorialActivity on top and show each page's own drawable. A swipe past the last
 * page must open HomeActivity and store noShowTutorial as true. The close button must also open
 * HomeActivity but leave that flag false.
 */
package jp.co.melsavex.cocorostamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

public class TutorialActivityTest extends StandInTest {

    @Test
    public void swipingPastTheSixthPageStoresTheFlagAndOpensHome() throws Exception {
        int[] images = {R.drawable.tutrial_1, R.drawable.tutrial_2, R.drawable.tutrial_3,
                R.drawable.tutrial_4, R.drawable.tutrial_5, R.drawable.tutrial_6};
        device.launch();
        device.send("wait 3");
        for (int n = 0; n < images.length; n++) {
            device.send("page pager " + n);
            assertEquals(TutorialActivity.class, device.top().getClass());
            ImageView page = (ImageView) device.find("tu_img", 0);
            assertEquals(images[n], shadowOf(page.getDrawable()).getCreatedFromResId());
        }
        // Index 6 is one beyond the six pages, which are numbered 0 to 5, so this asks for a swipe
        // past the end rather than a move to an existing page.
        device.send("page pager 6");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertTrue(App.sharedPreferences.getBoolean("noShowTutorial", false));
    }

    @Test
    public void closeButtonOpensHomeFromTheStartScreen() throws Exception {
        device.launch();
        device.send("wait 3");
        device.send("page pager 2");
        device.send("tap tu_close");
        assertEquals(HomeActivity.class, device.top().getClass());
        assertFalse(App.sharedPreferences.getBoolean("noShowTutorial", false));
    }
}
