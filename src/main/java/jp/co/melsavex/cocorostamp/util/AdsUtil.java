package jp.co.melsavex.cocorostamp.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's ads over AppLovin MAX, as one shared instance: SDK start-up, one interstitial per ad
 * unit id, and a banner and a rectangle (MREC) view for the current screen.
 */
public class AdsUtil {

    private static final String TAG = AdsUtil.class.getSimpleName();
    private static final String BANNER_AD_UNIT_ID = "YOUR_MAX_BANNER_AD_UNIT_ID";
    private static final String MREC_AD_UNIT_ID = "YOUR_MAX_MREC_AD_UNIT_ID";

    private static AdsUtil sInstance;

    private final Map<String, MaxInterstitialAd> interstitialAds = new HashMap<>();
    private MaxAdView bannerAdView;
    private MaxAdView rectangleAdView;

    private AdsUtil() {
    }

    /**
     * Synchronized because StartActivity reaches it from a background thread as well.
     */
    public static synchronized AdsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AdsUtil();
        }
        return sInstance;
    }

    /**
     * Starts the AppLovin SDK with MAX as the mediation provider.
     */
    public void adsInit(Activity activity) {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                Logger.d(TAG, "AppLovin SDK initialized");
            }
        });
    }

    /**
     * Creates and loads the interstitial of unitId unless one already exists for it; an existing
     * one is loaded or loading. After it has been shown it loads the next ad itself, and one that
     * fails to load is dropped so that the next call starts over.
     */
    public void interstitialLoad(Activity activity, final String unitId) {
        if (interstitialAds.containsKey(unitId)) {
            return;
        }
        final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(unitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger.d(TAG, "interstitial loaded: " + ad.getAdUnitId());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger.d(TAG, "interstitial displayed: " + ad.getAdUnitId());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // ready for the next show
                interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Logger.d(TAG, "interstitial clicked: " + ad.getAdUnitId());
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger.w(TAG, "interstitial load failed: " + adUnitId + " " + error.getMessage());
                interstitialAds.remove(unitId);
                interstitialAd.destroy();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger.w(TAG, "interstitial display failed: " + ad.getAdUnitId() + " " + error.getMessage());
                interstitialAd.loadAd();
            }
        });
        interstitialAds.put(unitId, interstitialAd);
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial of unitId when it is ready; once closed it loads the next one (see
     * interstitialLoad). The ad shows over the activity it was created with, so activity is not
     * needed here.
     */
    public void interstitialShow(Activity activity, String unitId) {
        MaxInterstitialAd interstitialAd = interstitialAds.get(unitId);
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    /**
     * The MaxInterstitialAd of unitId, or null when none was loaded for it.
     */
    public Object getInterstitial(String unitId) {
        return interstitialAds.get(unitId);
    }

    /**
     * The "banner" or "rectangle" ad view of the given activity. Each is made and loaded once per
     * activity and handed out again (resuming its refresh) on later calls; the views of a
     * previous activity are destroyed when a new activity asks.
     */
    public View getAdView(Activity activity, String type) {
        if ("banner".equals(type)) {
            bannerAdView = adViewFor(bannerAdView, activity, BANNER_AD_UNIT_ID, MaxAdFormat.BANNER);
            return bannerAdView;
        } else {
            rectangleAdView = adViewFor(rectangleAdView, activity, MREC_AD_UNIT_ID, MaxAdFormat.MREC);
            return rectangleAdView;
        }
    }

    private MaxAdView adViewFor(MaxAdView adView, Activity activity, String unitId, MaxAdFormat format) {
        if (adView != null && adView.getContext() == activity) {
            adView.startAutoRefresh();
            return adView;
        }
        if (adView != null) {
            adView.destroy();
        }
        MaxAdView newAdView = new MaxAdView(unitId, format, activity);
        newAdView.loadAd();
        return newAdView;
    }

    /**
     * Moves view into container, taking it out of the layout that holds it first.
     */
    public void setLayoutBanner(ViewGroup container, View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
    }

    /**
     * Stops the refresh of the banner and rectangle views while the screen is not visible.
     */
    public void onStopMaxAdView() {
        if (bannerAdView != null) {
            bannerAdView.stopAutoRefresh();
        }
        if (rectangleAdView != null) {
            rectangleAdView.stopAutoRefresh();
        }
    }

    /**
     * Destroys every ad view and interstitial, when the app's task is being finished.
     */
    public void finishTaskAdsDisposal() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (rectangleAdView != null) {
            rectangleAdView.destroy();
            rectangleAdView = null;
        }
        for (MaxInterstitialAd interstitialAd : interstitialAds.values()) {
            interstitialAd.destroy();
        }
        interstitialAds.clear();
    }
}
