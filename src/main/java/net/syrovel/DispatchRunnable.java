/*
 * Runs each queued action on the handler's thread, in list order; ListenerDispatchTask posts it
 * with a snapshot of the pending actions.
 */
package net.syrovel;

import java.util.List;

public class DispatchRunnable implements Runnable {
  public final List actions;

  @SuppressWarnings("unused")
  public DispatchRunnable(Debouncer owner, List actions) {
    this.actions = actions;
  }

  @Override
  public void run() {
    for (Object element : actions) {
      PendingAction action = (PendingAction) element;
      action.execute();
    }
  }
}
