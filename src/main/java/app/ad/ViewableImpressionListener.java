/*
 * Handles the viewable-impression trigger. If an ad is loaded, it logs a VIMP impression context
 * and announces VIEWABLE_IMPRESSION. Unlike ImpressionListener, it makes no state check, does not
 * remove anything from the cache, and posts no listener callback.
 */
package app.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;

import ad.error.AdError2;
import sdk.ErrorCode;

import loader.LoadedAd;
import beacon.ImpressionEvent;
import beacon.ImpressionTrigger;
import beacon.TriggerKind;

public class ViewableImpressionListener implements ImpressionTracker.TriggerListener {
    public final ControllerHandle controller;

    public ViewableImpressionListener(
        final ImpressionTrackerSet parent,
        final ControllerHandle controller
    ) {
        this.controller = controller;
    }

    @Override
    public void onTrigger(long position, @NonNull final ImpressionTrigger trigger) {
        AdController controller = (AdController) this.controller;

        final LoadedAd loadedAd = controller.loadedAdRef.get();
        if (loadedAd == null) {
            // The error carries the playback position narrowed to int.
            controller.reportError(
                new AdError2(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEWABLE_IMPRESSION),
                (int) position
            );
            return;
        }

        final ImpressionContext context = controller
            .createImpressionContext(
                TriggerKind.VIMP,
                position
            );
        // The logged trigger comes from the spec's viewableImpression, not from the trigger
        // argument.
        context.trigger = loadedAd.spec.viewableImpression.trigger;
        controller.sendLog(context);
        controller.notifyEvent(ImpressionEvent.VIEWABLE_IMPRESSION);
    }
}
