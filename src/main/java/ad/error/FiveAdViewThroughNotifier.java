/*
 * View-through notification. When run, it skips a destroyed holder, otherwise reads the current
 * listener and calls onFiveAdViewThrough with the holder's dispatcher if a listener is set.
 */
package ad.error;

import ad.render.AdEventListener;

public class FiveAdViewThroughNotifier implements Runnable {

    public final FiveAdListenerHolder holder;

    public FiveAdViewThroughNotifier(final FiveAdListenerHolder holder) {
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
            listener.onFiveAdViewThrough(holder.callbackDispatcher);
        }
    }
}
