package jp.co.melsavex.cocorostamp.util;

import android.content.Context;

/**
 * Holds the application context, set once by App.onCreate.
 */
public class MyContext {
    private static Context sContext;

    public static void onCreateApplication(Context context) {
        sContext = context;
    }
}
