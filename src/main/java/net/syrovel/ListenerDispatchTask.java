package net.syrovel;

import java.util.List;
import java.util.TimerTask;

/**
 * Timer tick: if nothing is pending, the timer is stopped and cleared; otherwise the pending
 * actions go to the main thread.
 */
public class ListenerDispatchTask extends TimerTask {
  public final Debouncer owner;

  public ListenerDispatchTask(Debouncer owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    List<PendingAction> pendingActions;
    // Reserve actions to be dispatched while cancelling the timer if no pending actions remain.
    synchronized (owner.lock) {
      pendingActions = owner.pendingActions.snapshot();
      // Cancel and clear inside the lock so no other thread sees a cancelled timer that is still
      // set.
      if (owner.timer != null && pendingActions.isEmpty()) {
        owner.timer.cancel();
        owner.timer = null;
      }
    }

    // Posting happens outside the lock, so the actions run later on the handler's thread.
    if (!pendingActions.isEmpty()) {
      owner.handler.post(new DispatchRunnable(owner, pendingActions));
    }
  }
}
