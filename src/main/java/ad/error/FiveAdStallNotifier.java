/*
 * Stall notification. It checks the holder's destroyed flag first, then reads the current event
 * listener and, when one is set, calls onFiveAdStall with the holder's dispatcher.
 */
package ad.error;

import ad.render.AdEventListener;

public class FiveAdStallNotifier implements Runnable {

    public final FiveAdListenerHolder holder;

    public FiveAdStallNotifier(final FiveAdListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        final FiveAdListenerHolder holder = this.holder;
        if (holder.destroyed) {
            return;
        }
        final AdEventListener listener = holder.fiveAdListener.get();
        if (listener != null) {
            listener.onFiveAdStall(holder.callbackDispatcher);
        }
    }
}
