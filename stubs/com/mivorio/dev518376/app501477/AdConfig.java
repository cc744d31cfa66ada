/*
 * Stand-in for the ad network's configuration: the ad network is not rebuilt. It names the one
 * placement the app's screens use.
 */
package com.mivorio.dev518376.app501477;

public final class AdConfig {
    public enum AdPlacements {
        CONTENT
    }
}
