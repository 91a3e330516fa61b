/*
 * Stand-in for the AppLovin MAX SDK's MaxAdFormat. Only the two formats the app shows in a
 * MaxAdView.
 */
package com.applovin.mediation;

public final class MaxAdFormat {

    public static final MaxAdFormat BANNER = new MaxAdFormat();
    public static final MaxAdFormat MREC = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
