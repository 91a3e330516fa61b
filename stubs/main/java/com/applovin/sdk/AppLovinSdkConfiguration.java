/*
 * Stand-in for the AppLovin MAX SDK's configuration handed to SdkInitializationListener. The app
 * reads none of its values, so it has no members.
 */
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
