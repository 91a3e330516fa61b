/*
 * Stand-in for SafeDK's DexBridge (com.safedk.android.internal.DexBridge), which is not served
 * here. The real one instruments the app's ad SDKs when the application starts; this stand-in
 * instruments nothing, so the call has no effect.
 */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    public static void appClassOnCreateBefore(Context context) {
    }
}
