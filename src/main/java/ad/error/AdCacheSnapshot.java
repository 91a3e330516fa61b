/*
 * Bundles three cache values into one object: a Long per ad config, named as its expiry, the ads
 * grouped by zone, and the placement. The constructor keeps the passed references.
 */
package ad.error;

import java.util.List;
import java.util.Map;

import ad.model.AdConfig;
import ad.model.ZoneAd;
import ad.placement.PlacementInfo;

public class AdCacheSnapshot {

    public final Map<AdConfig, Long> expiryTimes;
    public final Map<String, List<ZoneAd>> adsByZone;
    public final PlacementInfo placement;

    public AdCacheSnapshot(final Map<AdConfig, Long> expiryTimes,
                    final Map<String, List<ZoneAd>> adsByZone,
                    final PlacementInfo placement) {
        this.expiryTimes = expiryTimes;
        this.adsByZone = adsByZone;
        this.placement = placement;
    }
}
