package jp.co.melsavex.cocorostamp.util;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log. A null message is logged as "null", since Log
 * itself rejects null messages on a device (for example a VolleyError without a message).
 */
public class Logger {
    private static final String TAG = "cocorostamp";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs an error under the app's own tag.
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
