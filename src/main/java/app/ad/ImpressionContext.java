/*
 * Carries what one impression log needs: ad info and spec, trigger kind, screen mode, placement,
 * player cache mode, autoplay flag, start position, duration and ratio, all fixed at construction.
 * The listeners in this package get one from the controller, set its trigger, and then pass it to
 * sendLog.
 */
package app.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import spec.AdData;
import beacon.ImpressionTrigger;
import beacon.TriggerKind;
import placement.AdPlacement;
import loader.AdInfo;

public class ImpressionContext {
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final AdData adSpec;
    @NonNull
    public final TriggerKind event;
    @NonNull
    public final ScreenMode displayMode;
    @NonNull
    public final AdPlacement placement;
    @NonNull
    public final PlayerCacheMode playerType;
    public final boolean autoPlay;
    public final long startPosition;
    public final long durationMs;
    public final double ratio;
    /**
     * The constructor never sets trigger, extras, isReported or isValid. They start as null or
     * false and stay mutable, so callers fill them in afterwards.
     */
    @Nullable
    public ImpressionTrigger trigger;
    @Nullable
    public Map< String, String > extras;
    public boolean isReported;
    public boolean isValid;

    public ImpressionContext(
        @NonNull AdData adSpec,
        @NonNull AdInfo adInfo,
        @NonNull TriggerKind event,
        @NonNull ScreenMode displayMode,
        @NonNull AdPlacement placement,
        @NonNull PlayerCacheMode playerType,
        boolean autoPlay,
        long startPosition,
        long durationMs,
        double ratio
    ) {

        this.adInfo = adInfo;
        this.adSpec = adSpec;
        this.event = event;
        this.displayMode = displayMode;
        this.placement = placement;
        this.playerType = playerType;
        this.autoPlay = autoPlay;
        this.startPosition = startPosition;
        this.durationMs = durationMs;
        this.ratio = ratio;
    }
}
