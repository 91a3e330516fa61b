/*
 * Holds an immutable record of one ad load outcome: the ad spec, its info, the error, the
 * placement, the load time and an optional duration. The second constructor takes these from a
 * LoadedAd and hands off to the first, so every field is set in one place.
 */
package app.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.error.AdError2;
import spec.AdData;
import placement.AdPlacement;
import loader.AdInfo;
import loader.LoadedAd;

public class AdRecord {
    @Nullable public final AdData spec;
    @NonNull public final AdInfo adInfo;
    @NonNull public final AdError2 error; // エラー内容
    @NonNull public final AdPlacement placement; // 広告配置先
    public final long loadTime;
    @Nullable public final Long duration;

    public AdRecord(
        @Nullable  AdData spec,
        @NonNull final AdInfo adInfo,
        @NonNull final AdError2 error,
        @NonNull final AdPlacement placement,
        final long loadTime,
        @Nullable  Long duration
    ) {
        this.spec = spec;
        this.adInfo = adInfo;
        this.error = error;
        this.placement = placement;
        this.loadTime = loadTime;
        this.duration = duration;
    }

    public AdRecord(
        @Nullable  LoadedAd loadedAd,
        @NonNull final AdInfo adInfo,
        @NonNull final AdError2 error,
        @NonNull final AdPlacement placement,
        final long loadTime
    ) {
        // A null loadedAd gives both a null spec and a null duration. Otherwise the duration is
        // boxed from getDuration(), so the two nullable fields are either both filled or both
        // null.
        this(
                loadedAd != null ? loadedAd.spec : null,
                adInfo,
                error,
                placement,
                loadTime,
                loadedAd != null ? Long.valueOf(loadedAd.getDuration()) : null
        );
    }
}
