/*
 * Forwards the system's network-available callback to a NetworkMonitor, which notifies its
 * listeners; any exception from that dispatch is reported instead of being thrown back into the
 * callback.
 */
package net.syrovel;

import android.net.ConnectivityManager;
import android.net.Network;

import ad.render.ErrorReporter;

public class ConnectivityListener extends ConnectivityManager.NetworkCallback {
  @Override
  public void onAvailable(Network network) {
    super.onAvailable(network);
    try {
      monitor.dispatchActions();
    } catch (Exception e) {
      ErrorReporter.reportError(e);
    }
  }

  public final NetworkMonitor monitor;

  public ConnectivityListener(NetworkMonitor monitor) {
    this.monitor = monitor;
  }
}
