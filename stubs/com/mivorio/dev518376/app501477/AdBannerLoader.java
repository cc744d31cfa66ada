/*
 * Stand-in for the ad network's banner loader: the ad network is not rebuilt, so loading a banner
 * leaves the layout as it is.
 */
package com.mivorio.dev518376.app501477;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.AdPlacements placement) {
    }
}
