package jp.co.melsavex.cocorostamp.util;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import jp.co.melsavex.cocorostamp.App;

/**
 * The app's use of Firebase: start-up and non-fatal crash reports.
 */
public class FirebaseUtil {

    /**
     * Sets up the default Firebase app. App.onCreate calls it once App.getInstance() is set and
     * before Remote Config is read.
     */
    public static void Initialize() {
        FirebaseApp.initializeApp(App.getInstance());
    }

    /**
     * Records a caught exception with Crashlytics as a non-fatal report.
     */
    public static void sendCrashReport(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
