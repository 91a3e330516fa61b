package app.beacon;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ad.render.AdErrorReporter;

import ad.util.Clock;

/** Holds a list of Workers and a TaskQueue. */
public class Scheduler {
  @NonNull public final TaskQueue queue;
  @NonNull public final List<Worker> workers;

  /** Queue up a network request. */
  public void enqueue(BeaconRequest request) {
    // Workers are notified outside the lock; each poll takes the lock itself.
    final TaskQueue q = this.queue;
    final WorkItem item = new WorkItem(request, q.logger);
    synchronized (q.lock) {
      q.pending.add(item);
    }
    notifyWorkers();
  }

  /**
   * Makes every pending item ready now, so items waiting out a retry backoff run at the next poll.
   */
  public void resetDelays() {
    final TaskQueue q = this.queue;
    synchronized (q.lock) {
      for (WorkItem item : q.pending) {
        item.nextRun = 0L;
      }
    }
    notifyWorkers();
  }

  /** Notify all workers that there may be work to process. */
  public final void notifyWorkers() {
    // Every worker polls; whichever removes the item under the lock first sends it.
    for (Worker w : workers) {
      w.handler.post(new PollTask(w));
    }
  }

  /**
   * Each of the size workers starts its own handler thread.
   */
  public Scheduler(int size, @NonNull Clock clock, @NonNull AdErrorReporter logger) {
    this.queue = new TaskQueue(logger);
    this.workers = new ArrayList<>(size);
    for (int i = 0; i < size; ++i) {
      this.workers.add(new Worker(i, queue, clock, logger));
    }
  }
}
