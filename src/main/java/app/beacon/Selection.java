package app.beacon;

import androidx.annotation.Nullable;

/** Either: Indicates that a single work item should be processed now; or: Indicates there is no work yet, and no more work will be available for some time. Don't run again until that time. */
public class Selection {
  /** What item to work on now. */
  @Nullable public final WorkItem item;

  /**
   * Earliest nextRun among the pending items; meaningful only when item is null.
   */
  public final long wakeAt;

  public Selection(@Nullable WorkItem item, long wakeAt) {
    this.item = item;
    this.wakeAt = wakeAt;
  }
}
