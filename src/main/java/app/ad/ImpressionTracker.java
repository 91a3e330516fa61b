/*
 * Pairs one impression trigger with the listener to call when it fires. It also keeps that
 * trigger's progress state (fired, pending, last position and last time), which
 * ImpressionTrackerSet reads and resets.
 */
package app.ad;

import androidx.annotation.NonNull;

import ad.render.AdErrorReporter;
import spec.AdConfig;
import beacon.ImpressionTrigger;

/**
 * triggerの発火済み状態を保持し、発火時にlistenerを呼び出す
 */
public class ImpressionTracker {
    public interface TriggerListener {
        void onTrigger(long position, @NonNull final ImpressionTrigger trigger);
    }

    @NonNull public final AdErrorReporter logger;
    @NonNull public final ImpressionTrigger trigger; // 発火条件
    @NonNull public final TriggerListener listener; // 発火時に呼び出すcallback
    @NonNull public final AdConfig config;
    public boolean fired; // 発火済み
    public long lastPosition;
    public long lastTime;
    public boolean pending;


    public ImpressionTracker(
        @NonNull final AdErrorReporter logger,
        @NonNull final ImpressionTrigger trigger,
        @NonNull final TriggerListener listener,
        @NonNull final AdConfig config
    ) {
        this.logger = logger;
        this.trigger = trigger;
        this.listener = listener;
        this.config = config;
        this.lastPosition = 0;
        this.lastTime = 0;
        pending = false;
        fired = false;
    }

    /**
     * fired is set before the listener runs, so the tracker counts as fired even when the listener
     * returns early after reporting an error.
     */
    public final void fire(long position) {
        fired = true;
        listener.onTrigger(position, trigger);
    }
}
