/*
 * Loads an ad from the FiveAd SDK into a FiveAdCustomLayout view and passes its load, error and
 * click callbacks on to MoPub's load and interaction listeners. load reads the slot id from the ad
 * data extras. If the SDK is not initialized, it fails at once with INTERNAL_ERROR. Otherwise it
 * builds the layout, attaches an anonymous listener and starts an asynchronous load. MoPub gets
 * the layout through getAdView, and onInvalidate detaches and drops it. Automatic tracking is off,
 * so the click callback is the only route by which this adapter reports clicks.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdCustomLayout;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;

import java.util.Map;

public class FiveMoPubCustomEventAdapter extends BaseAd {
    /**
     * The extras key whose value is passed to the layout as the slot id.
     */
    public static final String AD_UNIT_ID_KEY = "five_slot_id";
    public static final String TAG_FOR_UNDER_AGE_OF_CONSENT_KEY = "tagForUnderAgeOfConsent";
    public static final String TAG_FOR_CHILD_DIRECTED_KEY = "tagForChildDirectedTreatment";
    public static final String CONTENT_URL_KEY = "contentUrl";
    public static final String TEST_DEVICES_KEY = "testDevices";

    private static final String ADAPTER_NAME = "FiveMoPubCustomEventAdapter";

    /**
     * Set on each load from the extras. It is null when the key is absent, and getAdNetworkId
     * turns that into an empty string.
     */
    private String mAdUnitId;

    /**
     * Created on each load that passes the SDK check, and set back to null by onInvalidate.
     */
    private FiveAdCustomLayout mCustomLayout;

    @java.lang.Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);

        // MoPub does not count impressions and clicks on its own here, so the Five callbacks below
        // must report them.
        this.setAutomaticImpressionAndClickTracking(false);

        Map<String, String> extras = adData.getExtras();
        // If the key is missing, this is null, and that null is still passed to the layout
        // constructor below.
        mAdUnitId = extras.get(AD_UNIT_ID_KEY);

        // This adapter never initializes the SDK itself (checkAndInitializeSdk returns false), so
        // a load started before initialization ends here.
        if (!FiveAd.isInitialized()) {
            MoPubLog.log(
                getAdNetworkId(),
                MoPubLog.AdapterLogEvent.LOAD_FAILED,
                ADAPTER_NAME,
                MoPubErrorCode.INTERNAL_ERROR.getIntCode(),
                MoPubErrorCode.INTERNAL_ERROR
            );
            mLoadListener.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        } 
        mCustomLayout = new FiveAdCustomLayout(context, mAdUnitId);
        // Only the load, error and click callbacks forward anything to MoPub. The empty callbacks
        // are ignored.
        mCustomLayout.setListener(new FiveAdListener() {

            @Override
            public void onFiveAdClose(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                // A click that arrives before an interaction listener is attached is dropped
                // without logging.
                if (mInteractionListener != null) {
                    MoPubLog.log(
                        getAdNetworkId(),
                        MoPubLog.AdapterLogEvent.CLICKED,
                        ADAPTER_NAME
                    );
                    mInteractionListener.onAdClicked();
                }
            }

            @Override
            public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                // Load success, show attempt and show success are all logged here together, and no
                // later callback logs a show.
                if (mLoadListener != null) {
                    Log.d(this.getClass().getName(), "onFiveAdLoad");
                    MoPubLog.log(
                        getAdNetworkId(),
                        MoPubLog.AdapterLogEvent.LOAD_SUCCESS,
                        ADAPTER_NAME
                    );
                    MoPubLog.log(
                        getAdNetworkId(),
                        MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED,
                        ADAPTER_NAME
                    );
                    MoPubLog.log(
                        getAdNetworkId(),
                        MoPubLog.AdapterLogEvent.SHOW_SUCCESS,
                        ADAPTER_NAME
                    );
                    mLoadListener.onAdLoaded();
                }
            }

            @Override
            public void onFiveAdStall(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdResume(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdPause(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdError(FiveAdInterface fiveAdInterface, ErrorCode errorCode) {
                Log.d(this.getClass().getName(), String.format("onFiveAdError: %s", errorCode.toString()));
                // Maps Five error codes to MoPub codes. Availability codes become NO_FILL, app,
                // slot or state codes become ADAPTER_CONFIGURATION_ERROR, and NETWORK_ERROR
                // becomes NO_CONNECTION. For example, BAD_SLOT_ID reports
                // ADAPTER_CONFIGURATION_ERROR. Nothing is logged or reported when no load listener
                // is set.
                switch (errorCode) {
                    case NO_CACHED_AD:
                    case NO_FILL:
                    case SUPPRESSED:
                    case UNSUPPORTED_OS_VERSION:
                        if (mLoadListener != null) {
                            MoPubLog.log(
                                getAdNetworkId(),
                                MoPubLog.AdapterLogEvent.LOAD_FAILED,
                                ADAPTER_NAME,
                                MoPubErrorCode.NO_FILL.getIntCode(),
                                MoPubErrorCode.NO_FILL
                            );
                            mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
                        }
                        break;
                    case BAD_APP_ID:
                    case BAD_SLOT_ID:
                    case INVALID_STATE:
                        if (mLoadListener != null) {
                            MoPubLog.log(
                                getAdNetworkId(),
                                MoPubLog.AdapterLogEvent.LOAD_FAILED,
                                ADAPTER_NAME,
                                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.getIntCode(),
                                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR
                            );
                            mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        }
                        break;
                    case NETWORK_ERROR:
                        if (mLoadListener != null) {
                            MoPubLog.log(
                                getAdNetworkId(),
                                MoPubLog.AdapterLogEvent.LOAD_FAILED,
                                ADAPTER_NAME,
                                MoPubErrorCode.NO_CONNECTION.getIntCode(),
                                MoPubErrorCode.NO_CONNECTION
                            );
                            mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_CONNECTION);
                        }
                        break;
                    // Any code not listed above is reported as INTERNAL_ERROR.
                    default:
                        if (mLoadListener != null) {
                            MoPubLog.log(
                                getAdNetworkId(),
                                MoPubLog.AdapterLogEvent.LOAD_FAILED,
                                ADAPTER_NAME,
                                MoPubErrorCode.INTERNAL_ERROR.getIntCode(),
                                MoPubErrorCode.INTERNAL_ERROR
                            );
                            mLoadListener.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
                        }
                }
            }

            @Override
            public void onFiveAdStart(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {}
            @Override
            public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {}
        });
        // The attempt is logged only after the asynchronous load has started. Its result arrives
        // later through the listener set above.
        mCustomLayout.loadAdAsync();
        MoPubLog.log(
            getAdNetworkId(),
            MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED,
            ADAPTER_NAME
        );
    }

    @java.lang.Override
    protected void onInvalidate() {
        // The null check makes a repeat invalidate a no-op, and also one that comes after a load
        // stopped by the SDK check.
        if (mCustomLayout != null) {
            // The view is detached from its parent first. Clearing the listener next stops late
            // SDK callbacks from reaching MoPub after invalidation.
            Views.removeFromParent(mCustomLayout);
            mCustomLayout.setListener(null);
            mCustomLayout.invalidate();
            mCustomLayout = null;
        }
    }

    @NonNull
    @java.lang.Override
    public String getAdNetworkId() {
        // Returns an empty string rather than null for log calls made before a slot id is read, or
        // when none was present.
        return mAdUnitId == null ? "" : mAdUnitId;
    }

    @java.lang.Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) {
        // Returning false means this adapter does no SDK initialization of its own.
        return false;
    }

    @java.lang.Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected View getAdView() {
        // Null until load creates the layout, and null again after onInvalidate.
        return mCustomLayout;
    }
}
