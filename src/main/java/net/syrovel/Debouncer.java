/*
 * Holds the state it shares with ListenerDispatchTask: pendingActions and timer, both guarded by
 * lock, plus a main-looper handler that runs the actions. The delay defaults to 200 ms.
 */
package net.syrovel;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

public class Debouncer {
  public final long delayMillis;
  public final Object lock = new Object();
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final collection.ListStore<PendingAction> pendingActions;
  public Timer timer;

  public Debouncer() {
    this(200L);
  }

  public Debouncer(long delayMillis) {
    this.delayMillis = delayMillis;
    this.pendingActions = new collection.ListStore<>();
    this.timer = null;
  }
}
