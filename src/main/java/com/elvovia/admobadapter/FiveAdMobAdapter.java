/*
 * Bridges a Google Mobile Ads rewarded mediation request to FiveSdk. initialize sets the SDK up
 * once from app id and test flag meta-data in the app manifest, reporting success or a readable
 * failure message through the callback. loadRewardedAd maps a slot id given under the legacy key
 * onto the newer key and then hands the request to the superclass. The public key names are the
 * manifest and extras keys this adapter looks up.
 */
package com.elvovia.admobadapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elvovia.googleads.AdapterConstants;
import com.elvovia.googleads.FiveGADCustomEventRewardedAd;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;
import java.util.Locale;

import ad.render.FiveSdk;
import ad.render.SdkConfig;

/** Google Mobile Ads SDK compatible mediation adapter which extends FiveGADCustomEventRewardedAd. */
@Deprecated
public class FiveAdMobAdapter extends FiveGADCustomEventRewardedAd {

    public static String AdapterVersion = com.elvovia.googleads.AdapterConstants.version;
    @Deprecated public static String AppIdKey = "com.elvovia.admobadapter.FIVE_APP_ID";
    @Deprecated public static String SlotIdKey = "com.elvovia.admobadapter.FIVE_SLOT_ID";
    @Deprecated public static String IsTestKey = "com.elvovia.admobadapter.IS_TEST";
    private String className = getClass().getName();

    private void log(String msg) {
    }

    /**
     * Returns null on success or an error message; a missing package entry and absent meta-data
     * give the same message, and the SDK is initialized only once a nonempty app id is found.
     */
    private String initializeSdk(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "failed to initialize Five SDK: meta data is not found in AndroidManifest";
        }
        if (applicationInfo.metaData == null) {
            return "failed to initialize Five SDK: meta data is not found in AndroidManifest";
        }

        Object object_appid = applicationInfo.metaData.get(AppIdKey);
        Object object_istest = applicationInfo.metaData.get(IsTestKey);
        if (object_appid == null) {
            return "failed to initialize Five SDK: Five app id is not found.";
        }
        // toString lets a numeric meta-data value serve as the app id as well as a string one.
        String appId = object_appid.toString();
        if (appId.length() == 0) {
            return "failed to initialize Five SDK: Five app id is empty string.";
        }
        SdkConfig config = new SdkConfig(appId);
        // Any value whose text is "true" in any letter case turns test mode on, whether the
        // manifest stores a boolean or a string; a missing or other value leaves the config's
        // default.
        if (object_istest != null
                && object_istest.toString().toLowerCase(Locale.getDefault()).equals("true")) {
            config.isTest = true;
        }
        log("initialize five SDK: app id = " + appId + ", isTest = " + object_istest);
        FiveSdk.initialize(context, config);
        return null;
    }

    @Override
    public void initialize(
            Context context,
            InitializationCompleteCallback initializationCompleteCallback,
            List<MediationConfiguration> mediationConfigurations) {
        // An already initialized SDK counts as success without reading the manifest again, so
        // repeated calls do not initialize it twice.
        if (FiveSdk.isInitialized()) {
            initializationCompleteCallback.onInitializationSucceeded();
            return;
        }
        String errMsg = initializeSdk(context);
        if (errMsg != null) {
            initializationCompleteCallback.onInitializationFailed(errMsg);
        } else {
            initializationCompleteCallback.onInitializationSucceeded();
        }
    }

    @Override
    public void loadRewardedAd(
            MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Bundle customEventServerParameters = mediationRewardedAdConfiguration.getMediationExtras();
        Object slotIdObj = customEventServerParameters.get(SlotIdKey);
        Object newSlotIdObj = customEventServerParameters.get(com.elvovia.googleads.AdapterConstants.slotIdKey);
        // When the extras carry only the legacy slot key, its value is copied under the newer
        // slot key. An existing new slot entry is left unchanged.
        if (newSlotIdObj == null && slotIdObj != null) {
            customEventServerParameters.putString(
                    com.elvovia.googleads.AdapterConstants.slotIdKey, slotIdObj.toString());
        }

        // The slot key copy is written before delegating so the superclass receives extras with
        // the newer key filled in.
        super.loadRewardedAd(mediationRewardedAdConfiguration, mediationAdLoadCallback);
    }
}
