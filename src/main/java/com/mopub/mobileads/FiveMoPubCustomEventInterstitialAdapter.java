/*
 * Loads and shows a FiveAd SDK interstitial for MoPub mediation. load needs the slot id key in the
 * extras, an Activity context and an SDK that is already initialized. Each failed check reports a
 * load failure and stops. When all checks pass, it creates a FiveAdInterstitial on that Activity,
 * attaches an InterstitialAdListener and loads asynchronously, and MoPub calls show later. The
 * inner listener sends load and error results to the load listener, and start, click and close
 * events to the interaction listener.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.FiveAd;
import com.elvovia.ad.FiveAdInterface;
import com.elvovia.ad.FiveAdInterstitial;
import com.elvovia.ad.FiveAdListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class FiveMoPubCustomEventInterstitialAdapter extends BaseAd {
    public static final String AD_UNIT_ID_KEY = "five_slot_id";
    public static final String TAG_FOR_UNDER_AGE_OF_CONSENT_KEY = "tagForUnderAgeOfConsent";
    public static final String TAG_FOR_CHILD_DIRECTED_KEY = "tagForChildDirectedTreatment";
    public static final String CONTENT_URL_KEY = "contentUrl";
    public static final String TEST_DEVICES_KEY = "testDevices";

    private static final String ADAPTER_NAME = "FiveMoPubCustomEventInterstitialAdapter";

    /**
     * Set only after the extras check passes, so log calls made before then use an empty network
     * id.
     */
    private String mAdUnitId;

    /**
     * Created in load only after every check passes, and cleared by onInvalidate.
     */
    private FiveAdInterstitial mInterstitial;

    private final FiveMoPubAdapterConfiguration mFiveMoPubAdapterConfiguration;

    public FiveMoPubCustomEventInterstitialAdapter() {
        mFiveMoPubAdapterConfiguration = new FiveMoPubAdapterConfiguration();
    }

    /**
     * True only for a non-null Activity, which the interstitial constructor needs.
     */
    private static boolean isValidContext(@Nullable Context context) {
        return context != null && context instanceof Activity;
    }

    @java.lang.Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);

        // MoPub does not track automatically, so shown, impression and click are reported only
        // from the Five callbacks below.
        this.setAutomaticImpressionAndClickTracking(false);

        Map<String, String> extras = adData.getExtras();
        // A missing slot id key is reported as NETWORK_NO_FILL, not as a configuration error.
        if (!this.extrasAreValid(extras)) {
            MoPubLog.log(
                getAdNetworkId(),
                MoPubLog.AdapterLogEvent.LOAD_FAILED,
                ADAPTER_NAME,
                MoPubErrorCode.NETWORK_NO_FILL.getIntCode(),
                MoPubErrorCode.NETWORK_NO_FILL
            );
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            mAdUnitId = extras.get(AD_UNIT_ID_KEY);

            // A non-Activity context fails the load.
            if (!isValidContext(context)) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }

            // This adapter never initializes the SDK itself, so the load fails here if the SDK was
            // not set up beforehand.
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

            // The cast holds because isValidContext has already confirmed that the context is an
            // Activity.
            Activity activity = (Activity)context;
            mInterstitial = new FiveAdInterstitial(activity, mAdUnitId);
            mInterstitial.setListener(new InterstitialAdListener());
            // The result comes back through InterstitialAdListener, and the attempt is logged
            // after the load has started.
            mInterstitial.loadAdAsync();
            MoPubLog.log(
                getAdNetworkId(),
                MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED,
                ADAPTER_NAME
            );
        }
    }

    @java.lang.Override
    protected void show() {
        // Only the attempt is logged here. Show success is logged when the SDK calls
        // onFiveAdStart.
        MoPubLog.log(
            getAdNetworkId(),
            MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED,
            ADAPTER_NAME
        );
        mInterstitial.show();
    }

    @java.lang.Override
    protected void onInvalidate() {
        // Clearing the listener keeps callbacks after invalidation from reaching MoPub. No other
        // teardown call is made on the interstitial.
        if(mInterstitial != null) {
            mInterstitial.setListener(null);
            mInterstitial = null;
        }
    }

    private boolean extrasAreValid(Map<String, String> extras) {
        // Only the key's presence is tested, so a key mapped to a null or empty value still
        // passes.
        return extras.containsKey(AD_UNIT_ID_KEY);
    }

    @NonNull
    @java.lang.Override
    public String getAdNetworkId() {
        // Returns an empty string rather than null until a slot id is stored in load.
        return mAdUnitId == null ? "" : mAdUnitId;
    }

    @java.lang.Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) {
        // Returning false means SDK initialization is never started from this adapter.
        return false;
    }

    @java.lang.Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    /**
     * An inner class, so each callback reads the outer adapter's current listeners and network id
     * at the moment it fires.
     */
    private class InterstitialAdListener implements FiveAdListener {
        /**
         * Closing the ad is reported to MoPub as a dismissal.
         */
        @Override
        public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
            if (mInteractionListener != null) {
                mInteractionListener.onAdDismissed();
            }
        }

        /**
         * Clicks are forwarded without logging, and only when an interaction listener is set.
         */
        @Override
        public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
            if (mInteractionListener != null) {
                mInteractionListener.onAdClicked();
            }
        }

        @Override
        public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {}

        /**
         * Only load success is logged here, even when no load listener is set. Show logging waits
         * for onFiveAdStart.
         */
        @Override
        public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
            Log.d(this.getClass().getName(), "onFiveAdLoad");
            MoPubLog.log(
                getAdNetworkId(),
                MoPubLog.AdapterLogEvent.LOAD_SUCCESS,
                ADAPTER_NAME
            );
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
            }
        }

        @Override
        public void onFiveAdError(FiveAdInterface fiveAdInterface, FiveAdListener.ErrorCode errorCode) {
            Log.d(this.getClass().getName(), String.format("onFiveAdError: %s", errorCode.toString()));
            // Uses the same mapping as the view adapter. Availability codes become NO_FILL, app,
            // slot or state codes become ADAPTER_CONFIGURATION_ERROR, NETWORK_ERROR becomes
            // NO_CONNECTION, and anything else becomes INTERNAL_ERROR. Unlike there, the failure
            // is logged before the null check, so it is logged even without a listener.
            switch (errorCode) {
                case NO_CACHED_AD:
                case NO_FILL:
                case SUPPRESSED:
                case UNSUPPORTED_OS_VERSION:
                    MoPubLog.log(
                            getAdNetworkId(),
                            MoPubLog.AdapterLogEvent.LOAD_FAILED,
                            ADAPTER_NAME,
                            MoPubErrorCode.NO_FILL.getIntCode(),
                            MoPubErrorCode.NO_FILL
                    );
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
                    }
                    break;
                case BAD_APP_ID:
                case BAD_SLOT_ID:
                case INVALID_STATE:
                    MoPubLog.log(
                            getAdNetworkId(),
                            MoPubLog.AdapterLogEvent.LOAD_FAILED,
                            ADAPTER_NAME,
                            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.getIntCode(),
                            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR
                    );
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                    break;
                case NETWORK_ERROR:
                    MoPubLog.log(
                        getAdNetworkId(),
                        MoPubLog.AdapterLogEvent.LOAD_FAILED,
                        ADAPTER_NAME,
                        MoPubErrorCode.NO_CONNECTION.getIntCode(),
                        MoPubErrorCode.NO_CONNECTION
                    );
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_CONNECTION);
                    }
                    break;
                default:
                    MoPubLog.log(
                        getAdNetworkId(),
                        MoPubLog.AdapterLogEvent.LOAD_FAILED,
                        ADAPTER_NAME,
                        MoPubErrorCode.INTERNAL_ERROR.getIntCode(),
                        MoPubErrorCode.INTERNAL_ERROR
                    );
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
            }
        }

        /**
         * The start of the ad counts as both shown and impression, and they are reported in that
         * order. The success log is written even when no interaction listener is set.
         */
        @Override
        public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
            MoPubLog.log(
                getAdNetworkId(),
                MoPubLog.AdapterLogEvent.SHOW_SUCCESS,
                ADAPTER_NAME
            );
            if (mInteractionListener != null) {
                mInteractionListener.onAdShown();
                mInteractionListener.onAdImpression();
            }
        }

        @Override
        public void onFiveAdStall(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdResume(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdPause(FiveAdInterface fiveAdInterface) {}

        @Override
        public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {}
    }
}
