/*
 * Stand-in for the AppLovin MAX SDK's MaxRewardedAdListener: the full-screen callbacks plus the
 * rewarded video ones.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
