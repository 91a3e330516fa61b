/*
 * Stand-in for SafeDK's Logger (com.safedk.android.utils.Logger), which is not served here. The
 * app's instrumented calls log their message through android.util.Log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
