package ad.error;

/**
 * Receives the playback position and the total duration, both in milliseconds, together in one
 * call.
 */
public interface SizeCallback {
    void onPlaybackProgress(int currentPositionInMs, int totalDurationInMs);
}
