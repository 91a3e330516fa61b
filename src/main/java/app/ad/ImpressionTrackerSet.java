/*
 * Builds every ImpressionTracker for one ad and keeps them in a single list. The impression
 * tracker comes first, then the viewable-impression tracker, then one play-time tracker per
 * distinct trigger. It also keeps the quarter, half and three-quarter movie triggers so that
 * PlayTimeBeaconListener can recognise them by equality. resetMovieTriggers clears pending
 * progress on MOVIE trackers that have not fired.
 */
package app.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import spec.AdData;
import ad.render.AdErrorReporter;
import ad.render.AdType;
import beacon.ImpressionTrigger;
import beacon.TriggerCategory;
import beacon.TriggerMethod;

public class ImpressionTrackerSet {
    /**
     * These three stay null unless the ad is a MOVIE with a positive movieDuration.
     */
    @Nullable public final ImpressionTrigger quarterTrigger;
    @Nullable public final ImpressionTrigger halfTrigger;
    @Nullable public final ImpressionTrigger threeQuarterTrigger;
    @NonNull public final List<ImpressionTracker> trackers;

    public ImpressionTrackerSet(
        @NonNull final AdData ad,
        @NonNull final AdErrorReporter logger,
        @NonNull final ControllerHandle controller
    ) {
        List<ImpressionTracker> trackers = new ArrayList<>();

        trackers.add(
            new ImpressionTracker(
                logger,
                ad.impression.trigger,
                new ImpressionListener(
                    this,
                    controller
                ),
                ad.config
            )
        );
        trackers.add(
            new ImpressionTracker(
                logger,
                ad.viewableImpression.trigger,
                new ViewableImpressionListener(
                    this,
                    controller
                ),
                ad.config
            )
        );

        // start, complete等はnon-movieの場合も存在する
        HashSet<ImpressionTrigger> triggers = new HashSet<>();
        // The HashSet drops triggers that equals and hashCode treat as equal, so a play-time
        // trigger equal to START, MIDPOINT or COMPLETE gets one tracker, not two. The set's
        // iteration order decides the order of these trackers in the list.
        triggers.add(MoviePositionTriggers.START_TRIGGER);
        triggers.add(MoviePositionTriggers.MIDPOINT_TRIGGER);
        triggers.add(MoviePositionTriggers.COMPLETE_TRIGGER);
        triggers.addAll(ad.playTimeTriggers());
        ImpressionTrigger quarterTrigger = null;
        ImpressionTrigger halfTrigger = null;
        ImpressionTrigger threeQuarterTrigger = null;
        // Example: a 10000 ms movie adds triggers at 2500, 5000 and 7500 ms, while a movie with
        // zero duration adds none.
        if (ad.adType == AdType.MOVIE && ad.movieDuration > 0) {
            quarterTrigger = MoviePositionTriggers.quarterPositionTrigger(ad.movieDuration);
            halfTrigger = MoviePositionTriggers.halfPositionTrigger(ad.movieDuration);
            threeQuarterTrigger = MoviePositionTriggers.threeQuarterPositionTrigger(ad.movieDuration);
            triggers.add(quarterTrigger);
            triggers.add(halfTrigger);
            triggers.add(threeQuarterTrigger);
        }
        for (ImpressionTrigger trigger : triggers) {
            ImpressionTracker tracker = new ImpressionTracker(
                logger,
                trigger,
                new PlayTimeBeaconListener(
                    this,
                    controller
                ),
                ad.config
            );
            trackers.add(tracker);
        }

        this.trackers = trackers;
        this.quarterTrigger = quarterTrigger;
        this.halfTrigger = halfTrigger;
        this.threeQuarterTrigger = threeQuarterTrigger;
    }

    // 未発火のMOVIEトリガーの保留状態を解除する
    public void resetMovieTriggers() {
        for (ImpressionTracker tracker : this.trackers) {
            if (tracker.fired) { continue; }
            if (tracker.trigger.category != TriggerCategory.MOVIE) { continue; }

            // Only pending trackers change. SUCCESSION trackers also restart lastTime at 0, and
            // all others keep their lastTime and lastPosition.
            if (tracker.pending) {
                if (tracker.trigger.method == TriggerMethod.SUCCESSION) {
                    tracker.lastTime = 0L;
                }
                tracker.pending = false;
            }
        }
    }
}
