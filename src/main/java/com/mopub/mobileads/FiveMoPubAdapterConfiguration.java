/*
 * Reports this adapter's identity to the MoPub mediation framework. The adapter version is the
 * FiveAd SDK version with ".0" appended, and the network SDK version is recovered by trimming that
 * last segment off again. Initialization checks its arguments and then reports success to the
 * listener, without starting the SDK. No bidding token is offered.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.FiveAd;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.Preconditions;

import java.util.Map;

public class FiveMoPubAdapterConfiguration extends BaseAdapterConfiguration {
    /**
     * Computed once when the class loads, so SDK version "2.3" gives "2.3.0".
     */
    private static final String ADAPTER_VERSION = String.format("%s.0", FiveAd.getSdkVersion());
    private static final String MOPUB_NETWORK_NAME = "five";

    @NonNull
    @java.lang.Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Nullable
    @java.lang.Override
    public String getNetworkSdkVersion() {
        final String adapterVersion = getAdapterVersion();
        // This cuts off the last segment: "a.b.0" gives back "a.b". The format above always
        // supplies a dot, so lastIndexOf never returns -1 here.
        return !TextUtils.isEmpty(adapterVersion) ? adapterVersion.substring(0,  adapterVersion.lastIndexOf('.')) : "";
    }

    @Override
    public void initializeNetwork(@NonNull Context context,
                                  @Nullable Map<String, String> configuration,
                                  @NonNull OnNetworkInitializationFinishedListener listener) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listener);

        // Success is reported synchronously, before this method returns, and no failure code is
        // ever sent from here.
        listener.onNetworkInitializationFinished(this.getClass(), MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);

    }

    @Nullable
    @java.lang.Override
    public String getBiddingToken(@NonNull Context context) {
        // Null tells MoPub that this network has no bidding token.
        return null;
    }

    @java.lang.Override
    public String getMoPubNetworkName() {
        return MOPUB_NETWORK_NAME;
    }
}
