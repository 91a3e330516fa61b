/*
 * Each Worker owns a HandlerThread and drains the queue it shares with the other workers. PollTask
 * and ForceTask posts call processQueue on that thread. Each pass repeatedly takes the most urgent
 * ready item under the queue lock and sends it. A failed item is re-queued with exponential
 * backoff. When nothing is ready, the pass posts a delayed ForceTask for the earliest future item.
 * nextWakeup records that pending timer so duplicate timers are not posted.
 */
package app.beacon;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.render.AdErrorReporter;
import ad.render.ErrorReporter;
import ad.render.PendingGate;

import ad.util.Clock;

/** Processes network requests on its own handler thread. */
public class Worker {
  @NonNull public final String name;
  @NonNull public final TaskQueue queue;
  @NonNull public final Clock clock;
  @NonNull public final HandlerThread thread;
  @NonNull public Handler handler;
  /**
   * Holds the wake time of the ForceTask already posted. It is cleared only by a forced pass.
   */
  @Nullable public Long nextWakeup;
  @NonNull public final AdErrorReporter logger;

  /** Pick the next BeaconRequest to send and attempt to send it. Handle failures. Trigger the WorkerThread to try again. */
  public static void processQueue(Worker worker, boolean forced) {
    if (forced) {
      // Clearing this lets a ForceTask schedule the next timer even when its wake time is not
      // earlier than the one that just fired.
      worker.nextWakeup = null;
    }

    long now;
    @Nullable Selection pick;
    while (true) {
      now = System.currentTimeMillis();

      /** Fetch a single work item that needs to run right now. */
      {
        final TaskQueue queue = worker.queue;
        // The queue is shared by all workers, so choosing and removing an item under one lock
        // ensures no two workers send the same item.
        synchronized (queue.lock) {
          if (queue.pending.isEmpty()) {
            pick = null;
          } else {
            @Nullable WorkItem out = null;
            for (WorkItem item : queue.pending) {
              boolean readyToGo = item.nextRun <= now;
              if (readyToGo) {
                // A lower code means higher priority. Strict < keeps the earliest-listed item
                // among equal codes.
                if (out == null
                    || item.request.type.code < out.request.type.code) {
                  out = item;
                }
              }
            }
            if (out != null) {
              queue.pending.remove(out);
            }

            if (out != null) {
              pick = new Selection(out, 0);
            } else {
              {
                // The queue is non-empty here, so get(0) is safe. The minimum nextRun becomes the
                // wake time.
                long soonestNextRun = queue.pending.get(0).nextRun;
                for (WorkItem item : queue.pending) {
                  soonestNextRun = Math.min(soonestNextRun, item.nextRun);
                }
                pick = new Selection(null, soonestNextRun);
              }
            }
          }
        }
      }
      if (pick == null) {
        // An empty queue ends the pass without a timer. The next enqueue posts PollTasks again.
        return;
      }
      WorkItem wrapper = pick.item;
      if (wrapper == null) {
        break;
      }

      /**
       * Attempt to send this beacon and handle errors too.
       * Never throws exceptions, but rather returns SUCCESS, TRY_AGAIN or GIVE_UP.
       */
      WorkItem.Outcome out = null;
      {
        try {
          boolean success = wrapper.request.send();
          if (success) {
            PendingGate gate = wrapper.request.gate;
            if (gate != null) {
              synchronized (gate.lock) {
                gate.pending = false;
              }
            }

            out = WorkItem.Outcome.SUCCESS;
          } else {
            // attempts counts earlier retries, so an item is sent at most four times before
            // GIVE_UP releases its gate.
            if (wrapper.attempts < 3) {
              out = WorkItem.Outcome.TRY_AGAIN;
            } else {
              wrapper.request.release();
              out = WorkItem.Outcome.GIVE_UP;
            }
          }
        } catch (Exception e) {
          // Exceptions are reported and never retried. The gate is released so waiters are not
          // left pending.
          ErrorReporter.reportError(e);
          wrapper.request.release();
          out = WorkItem.Outcome.GIVE_UP;
        }
      }

      if (out == WorkItem.Outcome.TRY_AGAIN) {
        // Backoff doubles per retry. attempts 0 gives +60,000 ms, then 120,000, then 240,000; the
        // fourth failure gives up.
        wrapper.nextRun = now + (1 << wrapper.attempts) * 60_000L;
        wrapper.attempts += 1;
        final TaskQueue queue = worker.queue;
        synchronized (queue.lock) {
          queue.pending.add(wrapper);
        }
      }
    }

    /** If there are no work items ready to go right now, then schedule a ForceTask for "soon". */
    long nextRun = pick.wakeAt;

    @Nullable final Long wasSet = worker.nextWakeup;
    // An existing timer at or before this time will already wake the worker, so no second timer is
    // posted.
    if (wasSet != null && wasSet <= nextRun) {
      return;
    }

    worker.nextWakeup = nextRun;
    // The delay is clamped at zero. For example, nextRun = now + 120,000 posts the ForceTask two
    // minutes out.
    worker.handler.postDelayed(
        new ForceTask(worker), Math.max(nextRun - now, 0));
  }

  public Worker(int index, @NonNull TaskQueue queue, @NonNull Clock clock, @NonNull AdErrorReporter logger) {
    this.name = Worker.class.getName() + ":" + index;
    this.queue = queue;
    this.clock = clock;
    this.logger = logger;
    // The thread must be started before getLooper() can return its looper for the Handler.
    this.thread = new HandlerThread(this.name);
    this.thread.start();
    this.handler = new Handler(this.thread.getLooper());
    this.nextWakeup = null;
  }
}
