/*
 * Stand-in for the AppLovin MAX SDK's MaxError, passed to the failure callbacks. Only the member
 * the app calls.
 */
package com.applovin.mediation;

public interface MaxError {

    String getMessage();
}
