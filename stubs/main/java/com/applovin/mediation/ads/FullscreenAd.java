/*
 * Part of the stand-in for the AppLovin MAX SDK, not a class of the real SDK: the behaviour shared
 * by the stand-in MaxInterstitialAd and MaxRewardedAd. An ad "fills" at once and, when shown,
 * displays nothing and closes at once. Every callback is posted on the main looper. No network.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

abstract class FullscreenAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    FullscreenAd(final String adUnitId) {
        this.ad = new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }
        };
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ready from the posted onAdLoaded until the ad is shown.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Nothing is drawn: the ad is reported displayed and then hidden straight away.
     */
    public void showAd() {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdHidden(ad);
            }
        });
    }

    /**
     * Drops the callbacks still pending, so a destroyed ad reports nothing more.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
    }
}
