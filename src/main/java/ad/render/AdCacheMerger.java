/*
 * Builds the next cached ad state as an AdStateStore updater. From the current state's ads it
 * pulls out those whose config is in visible and records them in the shared keep list, then
 * appends added and merges extras into the config dictionary. It drops dictionary entries that no
 * remaining ad uses and stamps the result with the given tags, config and the current wall-clock
 * time.
 */
package ad.render;

import ad.error.CacheData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import config.SdkConfig;
import model.AdConfig;
import model.AdData;
import storage.AdState;
import storage.AdStateStore;

public class AdCacheMerger implements AdStateStore.Updater {

    public final AdCacheWriter writer;
    public final List keep;
    public final List visible;
    public final List added;
    public final Map extras;
    public final Map tags;
    public final SdkConfig config;

    public AdCacheMerger(AdCacheWriter writer, List keep, List visible, List added, Map extras, Map tags, SdkConfig config) {
        this.writer = writer;
        this.keep = keep;
        this.visible = visible;
        this.added = added;
        this.extras = extras;
        this.tags = tags;
        this.config = config;
    }

    @Override
    public AdState apply(AdState state) {
        final var source = state.data;

        var next = new ArrayList<AdData>(source.adData);
        var rem = new HashMap(source.dict);

        // Cleared on each apply, so keep holds only the ads taken out by the most recent call.
        keep.clear();

        for (var adData : next) {
            if (visible.contains(adData.config)) {
                keep.add(adData);
            }
        }

        next.removeAll(keep);
        next.addAll(added);
        rem.putAll(extras);

        // Clean unused configs

        var used = new HashSet<AdConfig>();
        for (var adData: next) {
            used.add(adData.config);
        }

        var clear = new ArrayList<AdConfig>();
        // Entries just merged from extras are pruned too if no ad left in next carries their
        // config. For example, ads with configs A and B against keys A and C leave only A.
        for (AdConfig key: (Set<AdConfig>) rem.keySet()) {
            if (!used.contains(key)) {
                clear.add(key);
            }
        }

        for (var key: clear) {
            rem.remove(key);
        }

        // Commit

        var res = new CacheData(next, rem, tags);
        var config = this.config;

        var epoch = System.currentTimeMillis();
        return new AdState(res, config, epoch);
    }
}
