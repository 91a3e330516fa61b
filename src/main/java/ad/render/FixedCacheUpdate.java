/*
 * Updater that discards the current state and always returns the state it was constructed with.
 */
package ad.render;

import storage.AdState;
import storage.AdStateStore;

public class FixedCacheUpdate implements AdStateStore.Updater {

    public final AdState state;

    public FixedCacheUpdate(AdCacheWriter writer, AdState state) {
        this.state = state;
    }

    @Override
    public AdState apply(AdState current) {
        return this.state;
    }
}
