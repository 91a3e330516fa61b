/*
 * Shared state for the notifier runnables: a Handler on the main looper, atomic slots for the load
 * and event listeners, the handle passed back in every callback, and the destroyed flag each
 * notifier checks first. Both listeners start as null and can be swapped atomically while
 * notifiers read them.
 */
package ad.error;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

import ad.render.AdEventListener;
import ad.render.AdHandle;
import ad.render.LoadListener;

public class FiveAdListenerHolder {
    @NonNull
    public final Handler mainHandler;
    @NonNull
    public final AtomicReference<LoadListener> loadListener;
    @NonNull
    public final AdHandle callbackDispatcher;
    @NonNull
    public final AtomicReference<AdEventListener> fiveAdListener;
    // Once set, the notifiers no longer call the listener
    public boolean destroyed;

    public FiveAdListenerHolder(@NonNull final AdHandle callbackDispatcher) {
        destroyed = false;
        // Bound to the main looper whatever thread builds the holder, so work posted through it
        // runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        this.callbackDispatcher = callbackDispatcher;
        loadListener = new AtomicReference<>(null);
        fiveAdListener = new AtomicReference<>(null);
    }


}
