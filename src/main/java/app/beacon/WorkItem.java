package app.beacon;

import androidx.annotation.NonNull;

import ad.render.AdErrorReporter;

/** Stores a network request, its retry decay schedule, and a logger. */
public class WorkItem {
  @NonNull public final BeaconRequest request;
  /** Every retry doubles the minimum wait time between retries. */
  public long nextRun;
  /**
   * Number of failed sends so far; it is also the exponent of the next backoff.
   */
  public int attempts;
  @NonNull public final AdErrorReporter logger;

  public WorkItem(@NonNull BeaconRequest request, @NonNull AdErrorReporter logger) {
    this.request = request;
    this.logger = logger;
    // nextRun 0 makes the item ready at the next poll.
    this.nextRun = 0;
    this.attempts = 0;
  }

  public enum Outcome {
    SUCCESS,
    TRY_AGAIN,
    GIVE_UP
  }
}
