/*
 * Groups the ad cache's collaborators (state store, data store, storage policy, scheduler, viewer
 * and clock) and removes the ads of a set of configs in two steps. First an AdStateStore update
 * rewrites the cached state without them, then each removed ad is removed from the data store.
 */
package ad.render;

import ad.error.CacheData;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import model.AdConfig;
import model.AdData;
import scheduling.Scheduler;
import storage.AdState;
import storage.AdStateStore;
import storage.StoragePolicy;
import timing.Clock;
import viewer.Viewer;

public class AdCacheWriter {

    private static final String TAG = AdCacheWriter.class.toString();

    @NonNull
    public final AdDataStore store;

    @NonNull
    public final StoragePolicy policy;

    @NonNull
    public final Scheduler scheduler;

    @NonNull
    public final Viewer viewer;

    @NonNull
    public final Clock clock;

    @NonNull
    public final AdStateStore cache;

    @NonNull
    public final Object lock = new Object();

    public long stamp = 0;

    public AdCacheWriter(@NonNull AdStateStore cache, @NonNull AdDataStore store, @NonNull StoragePolicy policy, @NonNull Scheduler scheduler, @NonNull Viewer viewer, @NonNull Clock clock) {
        this.cache = cache;
        this.store = store;
        this.policy = policy;
        this.scheduler = scheduler;
        this.viewer = viewer;
        this.clock = clock;
    }

    /**
     * Removes the ads of the given configs from the cached state, then hands each removed ad to the store.
     */
    public final void removeAds(Collection<AdConfig> configs) {

        // Filled inside the updater and read after update returns; it is cleared at the start of
        // each apply, so it lists only the ads that the latest apply removed.
        final var del = new ArrayList<AdData>();

        this.cache.update(new AdStateStore.Updater() {

            @Override
            public AdState apply(AdState state) {
                final var source = state.data;

                var next = new ArrayList<AdData>(source.adData);
                var rem = new HashMap(source.dict);

                del.clear();

                for (var adData : next) {
                    if (configs.contains(adData.config)) {
                        del.add(adData);
                    }
                }

                next.removeAll(del);

                // Every listed key is dropped from the dictionary even when no ad carried it,
                // while tags and config are carried over unchanged.
                for (var key: configs) {
                    rem.remove(key);
                }

                var res = new CacheData(next, rem, source.tags);
                var config = state.config;

                var epoch = System.currentTimeMillis();
                return new AdState(res, config, epoch);
            }
        });

        // The cast requires store to be an AdDataStoreImpl; when del is empty the cast never runs.
        for (var d: del) {
            ((AdDataStoreImpl) this.store).removeAdData(d);
        }
    }
}
