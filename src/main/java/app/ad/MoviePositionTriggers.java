/*
 * Defines the shared REAL start, midpoint and complete triggers as constants, and builds
 * MOVIE_POSITION triggers at a quarter, a half and three quarters of a movie's duration. Listeners
 * identify incoming triggers by comparing them to these values with equals.
 */
package app.ad;

import androidx.annotation.NonNull;

import beacon.ImpressionTrigger;
import beacon.TriggerCategory;
import beacon.TriggerMethod;

public class MoviePositionTriggers {

    /**
     * The three constants differ only in their last argument: 0.0, 0.5 and 1.0.
     */
    @NonNull
    public static final ImpressionTrigger START_TRIGGER = new ImpressionTrigger(
            TriggerCategory.REAL,
            TriggerMethod.SUCCESSION,
            0L,
            0.0
    );
    @NonNull
    public static final ImpressionTrigger MIDPOINT_TRIGGER = new ImpressionTrigger(
            TriggerCategory.REAL,
            TriggerMethod.SUCCESSION,
            0L,
            0.5
    );
    @NonNull
    public static final ImpressionTrigger COMPLETE_TRIGGER = new ImpressionTrigger(
            TriggerCategory.REAL,
            TriggerMethod.SUCCESSION,
            0L,
            1.0
    );

    /**
     * 動画にて再生時間 / 4 のタイミングを元にImpressionTriggerを作成
     *
     * @param originalDurationMs 動画の再生時間
     * @return A new ImpressionTrigger object.
     */
    @NonNull
    public static ImpressionTrigger quarterPositionTrigger(long originalDurationMs) {
        // Integer division truncates: a 10 ms duration gives 2 ms.
        return new ImpressionTrigger(
                TriggerCategory.MOVIE,
                TriggerMethod.MOVIE_POSITION,
                originalDurationMs / 4L,
                0.0
        );
    }

    /**
     * 動画にて再生時間 / 2 のタイミングを元にImpressionTriggerを作成
     *
     * @param originalDurationMs 動画の再生時間
     * @return A new ImpressionTrigger object.
     */
    @NonNull
    public static ImpressionTrigger halfPositionTrigger(long originalDurationMs) {
        // A 9 ms duration gives 4 ms, because the remainder is dropped.
        return new ImpressionTrigger(
                TriggerCategory.MOVIE,
                TriggerMethod.MOVIE_POSITION,
                originalDurationMs / 2L,
                0.0
        );
    }

    /**
     * 動画にて再生時間 * ( 3 / 4) のタイミングを元にImpressionTriggerを作成
     *
     * @param originalDurationMs 動画の再生時間
     * @return A new ImpressionTrigger object.
     */
    @NonNull
    public static ImpressionTrigger threeQuarterPositionTrigger(long originalDurationMs) {
        // Multiplying before dividing keeps precision: a 10 ms duration gives 30 / 4 = 7 ms,
        // whereas 3 * (10 / 4) would give 6.
        return new ImpressionTrigger(
                TriggerCategory.MOVIE,
                TriggerMethod.MOVIE_POSITION,
                3L * originalDurationMs / 4L,
                0.0
        );
    }
}
