/*
 * Keeps the system connectivity service, taken from the given context, and the listeners to notify
 * when a network becomes available. ConnectivityListener.onAvailable calls dispatchActions, which
 * notifies every listener in the snapshot's order.
 */
package net.syrovel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.List;

import ad.render.AdErrorReporter;

/**
 * Queues listeners that are notified when a network becomes available; lock guards listeners.
 */
public class NetworkMonitor {

  public final @NonNull Context context;
  public final @NonNull ConnectivityManager connectivityManager;
  public final @NonNull Object lock = new Object();
  public final @NonNull collection.ListStore<NetworkListener> listeners = new collection.ListStore<>();
  public final @NonNull AdErrorReporter errorReporter;

  /**
   * Both fields stay null after construction; nothing shown here assigns them.
   */
  @RequiresApi(api = Build.VERSION_CODES.N)
  public @Nullable ConnectivityManager.NetworkCallback networkCallback;
  public @Nullable BroadcastReceiver receiver;

  public NetworkMonitor(@NonNull Context context, @NonNull AdErrorReporter errorReporter) {
    this.context = context;
    this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.errorReporter = errorReporter;
  }

  public final void dispatchActions() {
    List<NetworkListener> listeners;
    synchronized (lock) {
      // Only the snapshot is taken under lock, so listener code runs after the lock is released.
      listeners = this.listeners.snapshot();
    }
    for (NetworkListener listener: listeners) {
      // An exception from a listener stops the loop and propagates to the caller, so later
      // listeners are not notified.
      listener.onNetworkAvailable();
    }
  }
}
