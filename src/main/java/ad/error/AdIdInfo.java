/*
 * Pairs an advertising ID, which may be null, with the limit-ad-tracking flag.
 * DeviceInfo.fetchAdIdInfo returns null with true when no ID is obtained.
 */
package ad.error;

import androidx.annotation.Nullable;

public class AdIdInfo {

    @Nullable
    public final String advertisingId;
    public final boolean limitAdTracking;


    public AdIdInfo(@Nullable final String advertisingId, final boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }
}
