package app.beacon;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ad.render.AdErrorReporter;

/** Contains a list of WorkItems, a lock, and a logger. */
public class TaskQueue {
  /**
   * Guards pending; every read or change of that list in the scheduler and workers holds this
   * lock.
   */
  @NonNull public final Object lock = new Object();
  /** A list of work items that aren't completed yet. */
  @NonNull public final List<WorkItem> pending = new ArrayList<>();

  @NonNull public final AdErrorReporter logger;

  public TaskQueue(@NonNull AdErrorReporter logger) {
    this.logger = logger;
  }
}
