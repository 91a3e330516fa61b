/*
 * Handles the main impression trigger. It checks that the controller is LOADED and still holds a
 * loaded ad, then records the impression time and logs and announces the impression. After that it
 * removes the ad's config from the cache, tells the impression observer, and posts the public
 * listener callback to the main thread. If either check fails, it reports an error with position 0
 * and returns before any of these side effects.
 */
package app.ad;

import androidx.annotation.NonNull;

import java.util.Collections;

import com.elvovia.ad.AdController;

import ad.render.AdCacheWriter;
import ad.render.AdState;

import ad.error.FiveAdImpressionNotifier;
import ad.error.FiveAdListenerHolder;
import ad.error.AdError2;
import sdk.ErrorCode;

import loader.LoadedAd;
import spec.AdData;
import beacon.ImpressionEvent;
import beacon.ImpressionTrigger;
import beacon.TriggerKind;

public class ImpressionListener implements ImpressionTracker.TriggerListener {
    public final ControllerHandle controller;

    public ImpressionListener(
        final ImpressionTrackerSet parent,
        final ControllerHandle controller
    ) {
        this.controller = controller;
    }

    @Override
    public void onTrigger(long position, @NonNull final ImpressionTrigger trigger) {
        // The handle is cast to AdController, so the ControllerHandle passed to the constructor
        // must be an AdController or this line throws ClassCastException.
        AdController controller = (AdController) this.controller;

        // stateを確認
        synchronized (controller.stateLock) {
            // stateLock is held only for this check and is released before the work below runs.
            if (controller.state != AdState.LOADED) {
                controller.reportError(
                    new AdError2(
                        ErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_ON_IMPRESSION,
                        "CurrentState: " + controller.state.name()
                    ),
                    0
                );
                return;
            }
        }

        final LoadedAd loadedAd = controller.loadedAdRef.get();
        if (loadedAd == null) {
            controller.reportError(
                new AdError2(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_IMPRESSION),
                0
            );
            return;
        }

        // インプレッション発火時刻を更新
        long now = System.currentTimeMillis();
        // The time is written while holding the LoadedAd's own monitor, the same object other code
        // can synchronize on to read impressionTime.
        synchronized (loadedAd) {
            loadedAd.impressionTime = now;
        }

        final ImpressionContext context = controller
            .createImpressionContext(
                TriggerKind.IMPRESSION,
                position
            );
        context.trigger = loadedAd.spec.impression.trigger;
        controller.sendLog(context);
        controller.notifyEvent(ImpressionEvent.IMPRESSION);

        // キャッシュから削除
        AdCacheWriter cache = controller.components.adCache;
        AdData spec = loadedAd.spec;
        // Only this ad's config is passed, wrapped in a one-element list.
        cache.removeAds(Collections.singletonList(spec.config));

        controller.components.impressionObserver.onImpression();

        // リスナーへの通知をメインスレッドで実行
        FiveAdListenerHolder holder = controller.listenerHolder;
        holder.mainHandler.post(
            new FiveAdImpressionNotifier(
                holder
            )
        );
    }
}
