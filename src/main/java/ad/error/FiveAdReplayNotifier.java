/*
 * Replay notification. Unless the holder is destroyed, it reads the current listener at run time
 * and, if one is set, calls onFiveAdReplay with the holder's dispatcher.
 */
package ad.error;

import ad.render.AdEventListener;

public class FiveAdReplayNotifier implements Runnable {

    public final FiveAdListenerHolder holder;

    public FiveAdReplayNotifier(final FiveAdListenerHolder holder) {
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
            listener.onFiveAdReplay(holder.callbackDispatcher);
        }
    }
}
