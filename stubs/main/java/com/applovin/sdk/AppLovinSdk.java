/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdk), which is not served here. Only
 * the members the app calls. Nothing is fetched: initialisation completes at once on the main
 * looper.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";

    private static AppLovinSdk sInstance;

    private AppLovinSdk() {
    }

    /**
     * One instance for the process, whatever context is given.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public void setMediationProvider(String mediationProvider) {
        Log.d(TAG, "mediation provider: " + mediationProvider);
    }

    /**
     * Reports the SDK as initialised through a post on the main looper, so the listener runs on
     * the main thread even when this is called from another thread.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    /**
     * Told once the SDK has finished initialising.
     */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
