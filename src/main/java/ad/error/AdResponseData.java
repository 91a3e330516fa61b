/*
 * Holds one parsed ad response: the ads, an optional map of ads by zone, the placement and the
 * extra entries. The constructor keeps the references passed in.
 */
package ad.error;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ad.model.AdData;
import ad.model.AdExtra;
import ad.model.ZoneAd;
import ad.placement.PlacementInfo;

public class AdResponseData {
    @NonNull
    public final List<AdData> ads;
    /**
     * Unlike the other fields, this map may be null, so readers must check it before use.
     */
    @Nullable
    public final Map<String, List<ZoneAd>> adsByZone;
    @NonNull public final PlacementInfo placement;
    @NonNull public final List<AdExtra> extras;

    public AdResponseData(@NonNull final List<AdData> ads,
                   @Nullable final Map<String, List<ZoneAd>> adsByZone,
                   @NonNull final PlacementInfo placement,
                   @NonNull final List<AdExtra> extras) {
        this.ads = ads;
        this.adsByZone = adsByZone;
        this.placement = placement;
        this.extras = extras;
    }
}
