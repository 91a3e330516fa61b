/*
 * Decides whether a loaded ad may be played for a zone and ad format. isValidForPlay runs its
 * checks in order and stops at the first failure. First comes hasEnoughTime, then the preload
 * state for movie ads on the full-cache player, then isPlayable, which needs a creative for the
 * zone with the asset the format requires.
 */
package ad.error;

import ad.creative.Creative;
import ad.model.AdData;
import ad.model.PlayerType;
import ad.model.ZoneConfig;
import ad.player.PlayerSettings;
import ad.render.AdFormat;
import ad.render.AdType;

public class AdValidator {

    private static final String TAG = AdValidator.class.toString();

    /**
     * Whether the creative of the zone has an asset for the given ad format
     */
    public boolean isPlayable(
            AdData adData,
            String zone,
            AdFormat adFormat
    ) {

        PlayerSettings playerSettings = adData.playerSettings;

        // With no creative for the zone, the ad is not playable.
        if (AdData.findCreative(adData, zone) == null) {
            return false;
        }

        Creative creative = AdData.findCreative(adData, zone);
        boolean hasVideoAsset;
        if(creative == null) {
            hasVideoAsset = false;
        } else {
            // The asset is chosen by the enum's declaration position. The constant at ordinal 6
            // needs a videoAsset, the one at 7 a streamAsset, and every other format yields false,
            // so reordering the AdFormat constants changes this result.
            final int ordinal = adFormat.ordinal();
            if (ordinal == 6) {
                hasVideoAsset = creative.videoAsset != null;
            } else if (ordinal == 7) {
                hasVideoAsset = creative.streamAsset != null;
            } else {
                hasVideoAsset = false;
            }
        }

        return hasVideoAsset;
    }

    /**
     * Works in two stages. First, the ad's duration must reach the required time: 15000 ms passes
     * for 10000 but fails for 20000. Then the result is true as soon as any creative's id equals
     * any zone config's creativeId. Empty creatives or zone configs give false, and no per-zone
     * durations are compared.
     */
    public boolean hasEnoughTime(
            AdData adData,
            long requiredTimeMilli
    ) {
        //先に広告の長さが必要な時間より短いかチェック
        if (adData.durationMilli < requiredTimeMilli) {
            return false;
        }
        for (Creative creative : adData.creatives) {
            boolean mathingZoneMaxDurationExists = false;
            for (ZoneConfig config : adData.zoneConfigs) {
                if (config.creativeId == creative.id) {
                    mathingZoneMaxDurationExists = true;
                    break;
                }
            }
            if (mathingZoneMaxDurationExists) return true;
        }
        return false;
    }

    public boolean isValidForPlay(
            AdData adData,
            String zone,
            AdFormat adFormat,
            PreloadStatus status,
            long requiredTimeInMilli
    ) {

        if(!hasEnoughTime(adData, requiredTimeInMilli)) {
            return false;
        }

        // Non-movie ads, and movie ads with another player type, skip the preload check entirely.
        if(adData.adType == AdType.MOVIE) {
            // a full-cache player needs the preload to be complete
            if(adData.playerType == PlayerType.FULL_CACHE_PLAYER && status != PreloadStatus.COMPLETE) {
                return false;
            }
        }

        if(!isPlayable(adData, zone, adFormat)) {
            return false;
        }

        return true;
    }
}
