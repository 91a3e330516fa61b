/*
 * Handles every play-time trigger of an ad. If an ad is loaded, it first forwards matching
 * milestones to the OMID tracker. Next it logs the trigger when the ad spec links it to a kind.
 * Finally it sends each tracking-event URL whose trigger equals this one. If no ad is loaded, it
 * reports an error with the position narrowed to int and returns.
 */
package app.ad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.elvovia.ad.AdController;

import ad.error.AdError2;
import sdk.ErrorCode;

import app.omid.OmidReflector;

import viewability.ViewabilityType;
import util.HttpResult;

import loader.LoadedAd;
import spec.AdData;
import beacon.ImpressionTrigger;
import beacon.TrackingEvent;
import beacon.TriggerLink;

public class PlayTimeBeaconListener implements ImpressionTracker.TriggerListener {

    public final ControllerHandle controller;

    public PlayTimeBeaconListener(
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
            controller.reportError(
                new AdError2(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_PLAY_TIME_BEACON),
                (int) position
            );
            return;
        }

        // Without an omidTracker the whole OMID step is skipped, but the logging and beacons below
        // still run.
        if (loadedAd.omidTracker != null) {
            // START, MIDPOINT and COMPLETE report the OMID impression only for the impression
            // types onePixel, viewable and other respectively. Each impression type therefore maps
            // to exactly one of these three triggers.
            if (trigger.equals(MoviePositionTriggers.START_TRIGGER)) {
                if (loadedAd.omidTracker.settings.impressionType == ViewabilityType.onePixel) {
                    loadedAd.omidTracker.reportImpression();
                }
            } else if (trigger.equals(MoviePositionTriggers.MIDPOINT_TRIGGER)) {
                if (loadedAd.omidTracker.settings.impressionType == ViewabilityType.viewable) {
                    loadedAd.omidTracker.reportImpression();
                }
            } else if (trigger.equals(MoviePositionTriggers.COMPLETE_TRIGGER)) {
                if (loadedAd.omidTracker.settings.impressionType == ViewabilityType.other) {
                    loadedAd.omidTracker.reportImpression();
                }
            } else if (trigger.equals(
                controller.impressionTrackerSet.quarterTrigger)) {
                // mediaEvents is held as a plain Object and called through OmidReflector. A failed
                // call is only passed to the tracker's errorReporter and does not stop the log or
                // beacons below.
                Object target = loadedAd.omidTracker.mediaEvents;
                if (target != null) {
                    HttpResult result = OmidReflector.invoke(OmidReflector.FIRST_QUARTILE, void.class, target);
                    if (!result.succeeded) {
                        loadedAd.omidTracker.errorReporter.report(result.error.getDetailedMessage());
                    }
                }
            } else if (trigger.equals(
                controller.impressionTrackerSet.halfTrigger)) {
                Object target = loadedAd.omidTracker.mediaEvents;
                if (target != null) {
                    HttpResult result = OmidReflector.invoke(OmidReflector.MIDPOINT, void.class, target);
                    if (!result.succeeded) {
                        loadedAd.omidTracker.errorReporter.report(result.error.getDetailedMessage());
                    }
                }
            } else if (trigger.equals(
                controller.impressionTrackerSet.threeQuarterTrigger)) {
                Object target = loadedAd.omidTracker.mediaEvents;
                if (target != null) {
                    HttpResult result = OmidReflector.invoke(OmidReflector.THIRD_QUARTILE, void.class, target);
                    if (!result.succeeded) {
                        loadedAd.omidTracker.errorReporter.report(result.error.getDetailedMessage());
                    }
                }
            }
        }

        // A trigger without a link is not logged, but its tracking events are still sent.
        final TriggerLink link = loadedAd.spec.findTriggerLink(trigger);
        if (link != null) {
            final ImpressionContext context = controller
                .createImpressionContext(
                    link.kind,
                    position
                );
            context.trigger = trigger;
            controller.sendLog(context);
        }

        // このtriggerに対応するトラッキングイベントだけを送信
        final AdData spec = loadedAd.spec;
        List<TrackingEvent> trackingEvents;
        // A null trackingEvents list counts as empty, so no beacon is sent.
        if (spec.trackingEvents == null) {
            trackingEvents = Collections.emptyList();
        } else {
            trackingEvents = new ArrayList<>();
            // Example: with events for START, MIDPOINT and START again, a START firing sends both
            // START URLs in list order.
            for (final TrackingEvent trackingEvent : spec.trackingEvents) {
                if (trigger.equals(trackingEvent.trigger)) {
                    trackingEvents.add(trackingEvent);
                }
            }
        }
        for (final TrackingEvent trackingEvent : trackingEvents) {
            controller.components.beaconSender.send(trackingEvent.url);
        }
    }
}
