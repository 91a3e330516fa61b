/*
 * Stand-in for the AppLovin MAX SDK's MaxAd, the ad passed to the listeners. Only the member the
 * app calls.
 */
package com.applovin.mediation;

public interface MaxAd {

    String getAdUnitId();
}
