/*
 * Drives the stamp-saving buttons through device commands and checks three kinds of result: files
 * under external storage, media-scan broadcasts collected by scanned(), and the toasts and dialogs
 * that Robolectric's shadows record. Some tests stop the app's Volley request queue to hold
 * downloads back, and start it again later. Others point App.httpHost at a port with nothing
 * behind it so that every download fails. Two tests reach the rewarded ad's listener by reflection
 * and fire a display failure by hand.
 */
package jp.co.melsavex.cocorostamp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.melsavex.cocorostamp.util.DialogManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

/**
 * Saving and sharing stamps: the save, series-save, share and LINE buttons of SozaiActivity and
 * the download buttons of SeriesActivity and SpecialActivity, against the stamp server and the
 * MediaStore stand-ins. Stamp 1001 is the first of series 101 (folder s00101, 60 stamps).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveStampTest extends StandInTest {
    /**
     * The path the save of stamp 1001 is expected to take, relative to external storage: the
     * series folder s00101 plus a three-digit index within the series. The 40th stamp therefore
     * becomes s00101_040.png.
     */
    private static final String SAVED_1001 = "Pictures/cocorostamp/s00101/s00101_001.png";

    /**
     * Assigns the statics SozaiActivity is opened with, so they must be set before open is called;
     * the back target is Home.
     */
    private SozaiActivity openStamp1001() throws Exception {
        SozaiActivity.sSozaiId = "1001";
        SozaiActivity.backCls = HomeActivity.class;
        return open(SozaiActivity.class);
    }

    /**
     * Resolves a path against the external storage root, which every expected save path here is
     * relative to.
     */
    private static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The files the app asked the media scanner to add, in order. */
    private static List<File> scanned() {
        // Each broadcast must be a media-scan request, so any other broadcast fails the assertion
        // instead of being skipped. The list builds up over the whole test, so a later call also
        // returns files from earlier saves.
        List<File> files = new ArrayList<>();
        for (Intent intent : shadowOf(App.getInstance()).getBroadcastIntents()) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intent.getAction());
            files.add(new File(intent.getData().getPath()));
        }
        return files;
    }

    /**
     * A single save of stamp 1001 must write the file, send one scan request, show the saved toast
     * and show the interstitial.
     */
    @Test
    public void deviceSaveStoresTheStampTellsTheGalleryAndShowsTheInterstitial() throws Exception {
        SozaiActivity activity = openStamp1001();
        device.send("tap btn_device_save");

        File file = external(SAVED_1001);
        // The bytes are decoded rather than only checked to exist, so an empty or corrupt file
        // fails; 120 is the width the test expects of the saved stamp.
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertEquals(120, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // Index 0 requires the scan request for this file to be the first broadcast of the test.
        assertEquals(Uri.fromFile(file), shadowOf(activity).getBroadcastIntents().get(0).getData());
        assertEquals("携帯端末に保存しました", ShadowToast.getTextOfLatestToast());
        // The interstitial is checked through the AdsUtil log; any one message that names the
        // interstitial unit passes.
        assertTrue(ShadowLog.getLogsForTag("AdsUtil").stream()
                .anyMatch(log -> log.msg.equals("interstitial displayed: YOUR_MAX_INTERSTITIAL_AD_UNIT_ID")));
        // from Android 10 the save goes through MediaStore: the storage permission is neither held
        // nor asked for
        assertEquals(PackageManager.PERMISSION_DENIED, activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A plain save must not hand anything to another app; the share and LINE tests are where
        // outgoing intents are expected.
        assertFalse(device.screen().contains("intent out"));
    }

    @Test
    public void seriesSaveConfirmsLoadsTheRewardedAdAndSavesEveryStampLoadedSoFar() throws Exception {
        SozaiActivity activity = openStamp1001();
        // Scrolling loads page 2 of the series, so 40 of its 60 stamps are loaded; the save takes
        // those 40, not all 60.
        device.send("scroll sozai_scrollview");
        // the button is scrolled away by now; a finger would scroll back up to it
        device.tap(activity.findViewById(R.id.btn_series_save));
        device.pump();
        assertTrue(device.screen().contains(activity.getString(R.string.series_down_msg)));
        device.send("dialog positive");

        List<File> files = scanned();
        assertEquals(40, files.size());
        assertTrue(files.contains(external("Pictures/cocorostamp/s00101/s00101_040.png")));
        assertTrue(files.stream().allMatch(File::isFile));
        // The confirmation is the first dialog shown and the loading dialog the second; it must be
        // closed once the save ends, with exactly one toast shown.
        Dialog loading = ShadowDialog.getShownDialogs().get(1);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("シリーズ一括携帯端末に保存しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesAndSpecialDownloadButtonsSaveTheirStamps() throws Exception {
        // Series 101 opened on its own screen, without scrolling, has only page 1 loaded, so 20
        // stamps are saved.
        SeriesActivity.sSeriesId = "101";
        open(SeriesActivity.class);
        device.send("tap series_btn_down");
        device.send("dialog positive");
        assertEquals(20, scanned().size());
        assertEquals("シリーズ一括携帯端末に保存しました", ShadowToast.getTextOfLatestToast());

        // special 201 holds stamps 1001-1010 and 1085-1094
        SpecialActivity.sSpecialId = "201";
        // Special 201 adds its 20 loaded stamps to the 20 scan requests already recorded, giving
        // 40; entries 20 to 39 are its files.
        open(SpecialActivity.class);
        device.send("tap special_btn_down");
        device.send("dialog positive");
        List<File> files = scanned();
        assertEquals(40, files.size());
        assertTrue(files.subList(20, 40).stream().allMatch(File::isFile));
        assertEquals("特集一括携帯端末に保存しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheSavedFileThroughTheFileProvider() throws Exception {
        openStamp1001();
        // Sharing first writes the stamp to the same path a device save uses, then sends a chooser
        // around a PNG SEND whose stream is a content URI from the app's provider, mapped under
        // external/ to that path.
        device.send("tap btn_app_publish");

        assertTrue(external(SAVED_1001).isFile());
        String screen = device.screen();
        assertTrue(screen, screen.contains("intent out: android.intent.action.CHOOSER android.intent.extra.INTENT=[android.intent.action.SEND type=image/png"));
        assertTrue(screen.contains("android.intent.extra.STREAM=content://jp.co.melsavex.cocorostamp.provider/external/" + SAVED_1001));
    }

    @Test
    public void lineSendOpensLinesUrlForTheSavedFile() throws Exception {
        // Installs a package under LINE's package name in the shadow package manager, so the app
        // finds LINE installed.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(App.getInstance().getPackageManager()).installPackage(line);
        openStamp1001();
        device.send("tap btn_line_publish");

        String screen = device.screen();
        // The VIEW URL must end with the absolute path of the saved file; the trailing newline
        // makes sure nothing follows the path on that screen line.
        assertTrue(screen, screen.contains("intent out: android.intent.action.VIEW https://line.me/R/msg/image/"
                + external(SAVED_1001).getPath() + "\n"));
    }

    @Test
    public void lineSendWithoutLineShowsItsOwnMessage() throws Exception {
        // Without that package, the stamp is still saved first, and a toast takes the place of the
        // outgoing intent.
        openStamp1001();
        device.send("tap btn_line_publish");

        assertTrue(external(SAVED_1001).isFile());
        assertEquals("LINEアプリのインストールが必要です", ShadowToast.getTextOfLatestToast());
        assertFalse(device.screen().contains("intent out"));
    }

    @Test
    public void onlyTheLastSaveClosesTheLoadingDialogAndShowsTheToast() throws Exception {
        openStamp1001();
        device.send("tap btn_series_save");
        RequestQueue queue = App.getInstance().getRequestQueue();
        // Stopping the queue before confirming holds back every stamp download, so the ad and
        // dialog steps finish first and the downloads can be released later.
        queue.stop();
        device.command(new String[] {"dialog", "positive"});
        ShadowLooper looper = shadowOf(getMainLooper());
        looper.idle();
        // The rewarded ad has loaded, closing the loading dialog, and closed: the 20 stamps wait
        // in the stopped queue. The dialog is opened again, as it stays open on the path where no
        // rewarded ad loads, so that the count-down's closing shows.
        DialogManager.dispDialog(device.top());
        // The reopened dialog is the one whose closing is watched below.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Restarting lets Volley fetch the 20 stamps; their responses come back as tasks on the
        // main looper.
        queue.start();

        // A 15-second wall-clock limit keeps the loop from hanging if downloads never arrive; the
        // assertion after the loop then fails.
        long end = System.currentTimeMillis() + 15000;
        while (scanned().size() < 20 && System.currentTimeMillis() < end) {
            // An idle looper means the responses have not arrived yet, so the loop sleeps briefly
            // instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Exactly one task runs per step so the state can be checked in between. Until the
            // 20th file is scanned, the dialog must stay open with no toast; once it is scanned,
            // both must change together. After the 19th file, for example, last is false and the
            // dialog must still be showing.
            looper.runOneTask();
            boolean last = scanned().size() == 20;
            assertEquals(last, !loading.isShowing());
            assertEquals(last ? 1 : 0, ShadowToast.shownToastCount());
        }
        assertEquals(20, scanned().size());
    }

    /**
     * Taps the button, confirms, and has the rewarded ad fail to show instead of loading; returns
     * the loading dialog, which the confirmation opened.
     */
    private Dialog confirmAndFailToShowTheAd(String button) throws Exception {
        // The loop below relies on getInstance returning the object the app uses for this unit and
        // activity; clearing its listener lets the loop see when the app sets its own.
        MaxRewardedAd rewarded = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", device.top());
        rewarded.setListener(null);
        // The field is declared on the superclass, so it is looked up there and made accessible
        // for reading.
        Field listener = rewarded.getClass().getSuperclass().getDeclaredField("listener");
        listener.setAccessible(true);
        device.send("tap " + button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time until the confirmation's work installs a listener
        // on the ad.
        while (listener.get(rewarded) == null) {
            shadowOf(getMainLooper()).runOneTask();
        }
        rewarded.destroy();
        // Taken before the callback fires, while the loading dialog opened by the confirmation is
        // still the latest dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        ((MaxRewardedAdListener) listener.get(rewarded)).onAdDisplayFailed(() -> "YOUR_MAX_REWARDED_AD_UNIT_ID", () -> "not shown");
        // Lets the saving that follows the failed display run to its end before the caller checks
        // the dialog.
        device.pump();
        return loading;
    }

    @Test
    public void aRewardedAdThatFailsToShowStillSaves() throws Exception {
        openStamp1001();
        // SozaiActivity contributes 20 files here and special 201 another 20, which gives the 40
        // checked at the end.
        assertFalse(confirmAndFailToShowTheAd("btn_series_save").isShowing());
        assertEquals("シリーズ一括携帯端末に保存しました", ShadowToast.getTextOfLatestToast());
        SpecialActivity.sSpecialId = "201";
        open(SpecialActivity.class);
        assertFalse(confirmAndFailToShowTheAd("special_btn_down").isShowing());
        assertEquals("特集一括携帯端末に保存しました", ShadowToast.getTextOfLatestToast());
        assertEquals(40, scanned().size());
    }

    @Test
    public void stampsThatFailToDownloadAreReportedAndTheSaveStillEnds() throws Exception {
        SeriesActivity.sSeriesId = "101";
        open(SeriesActivity.class);
        // Set after the series has loaded with the normal host, so only the stamp downloads reach
        // a port with nothing behind it.
        App.httpHost = "http://127.0.0.1:1";
        assertFalse(confirmAndFailToShowTheAd("series_btn_down").isShowing());
        assertEquals("失敗しました。再度お試しください。", ShadowToast.getTextOfLatestToast());
        // When every download fails, no file is scanned, yet the dialog still closes and the
        // failure toast shows.
        assertTrue(scanned().isEmpty());
    }

    @Test
    public void confirmingASaveBeforeTheStampsHaveLoadedShowsAnError() throws Exception {
        SozaiActivity.sSozaiId = "1001";
        SeriesActivity.sSeriesId = "101";
        SpecialActivity.sSpecialId = "201";
        Class<?>[] screens = {SozaiActivity.class, SeriesActivity.class, SpecialActivity.class};
        int[] buttons = {R.id.btn_series_save, R.id.series_btn_down, R.id.special_btn_down};
        RequestQueue queue = App.getInstance().getRequestQueue();
        // With the queue stopped, each screen is built but its stamp list never arrives, so
        // confirming a save finds nothing loaded.
        queue.stop();
        try {
            for (int i = 0; i < screens.length; i++) {
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
                screen.findViewById(buttons[i]).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(getMainLooper()).idle();
                assertEquals("失敗しました。再度お試しください。", ShadowToast.getTextOfLatestToast());
                // Clears the toast record so that each screen's check sees only its own toast.
                ShadowToast.reset();
            }
        } finally {
            // Restarted in finally so that a failing assertion does not leave the queue stopped.
            queue.start();
        }
    }
}
