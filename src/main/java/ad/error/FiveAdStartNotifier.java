/*
 * Start notification. Unless the holder is destroyed, it calls onFiveAdStart with the holder's
 * dispatcher on whichever listener is set when the task runs; a null listener means nothing
 * happens.
 */
package ad.error;

import ad.render.AdEventListener;

public class FiveAdStartNotifier implements Runnable {

    public final FiveAdListenerHolder holder;

    public FiveAdStartNotifier(final FiveAdListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        FiveAdListenerHolder holder = this.holder;
        if (holder.destroyed) {
            return;
        }
        final AdEventListener listener = holder.fiveAdListener.get();
        if (listener != null) {
            listener.onFiveAdStart(holder.callbackDispatcher);
        }
    }
}
