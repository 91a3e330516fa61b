/*
 * Stand-in for the AppLovin MAX SDK's MaxInterstitialAd. It "fills" at once and, when shown,
 * displays nothing and closes at once (see FullscreenAd). No network.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
