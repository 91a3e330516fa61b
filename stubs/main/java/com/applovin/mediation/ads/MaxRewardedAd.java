/*
 * Stand-in for the AppLovin MAX SDK's MaxRewardedAd. Like the real one, getInstance hands out one
 * shared instance per ad unit id. It "fills" at once and, when shown, displays nothing and closes
 * at once without a reward (see FullscreenAd). No network.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {

    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = sInstances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            sInstances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }
}
