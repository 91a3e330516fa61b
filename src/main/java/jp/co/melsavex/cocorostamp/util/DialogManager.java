package jp.co.melsavex.cocorostamp.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog of the app. Screens open it before a long load and close it when the
 * load is done or the screen goes away.
 */
public class DialogManager {
    private static ProgressDialog sDialog;

    /**
     * Shows the loading dialog over activity. While one is already showing, nothing is added, so
     * dialogs never stack.
     */
    public static void dispDialog(Activity activity) {
        if (sDialog != null && sDialog.isShowing()) {
            return;
        }
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage("読み込み中...");
        sDialog.setCancelable(false);
        sDialog.show();
    }

    /**
     * Closes the loading dialog if it is showing, and forgets it. Calling it with no dialog open
     * does nothing.
     */
    public static void rmDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
