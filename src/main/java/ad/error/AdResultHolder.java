/*
 * Stores the latest error behind the holder's lock object and logs each error's detailed message
 * through the reporter before storing it.
 */
package ad.error;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.render.AdErrorReporter;

/*
   Thread-safe holder for an ad error
 */
public class AdResultHolder {
    @NonNull
    public final Object lock;
    @NonNull
    public final AdErrorReporter logger;
    @Nullable
    public AdError2 error;

    public AdResultHolder(@NonNull final AdErrorReporter logger) {
        lock = new Object();
        this.logger = logger;
        error = null;
    }


    /**
     * e must not be null, because getDetailedMessage is called on it before the lock is taken. A
     * later call replaces an earlier error, so the last writer wins.
     */
    public void setError(final String tag, final AdError2 e) {
        logger.log(tag + ": " + e.getDetailedMessage());
        synchronized (lock) {
            error = e;
        }
    }

    /**
     * Stays true until the first setError call.
     */
    public boolean hasNoError() {
        synchronized (lock) {
            return error == null;
        }
    }
}
