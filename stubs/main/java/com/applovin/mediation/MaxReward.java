/*
 * Stand-in for the AppLovin MAX SDK's MaxReward, passed to onUserRewarded. The app reads none of
 * its values, so it has no members.
 */
package com.applovin.mediation;

public interface MaxReward {
}
