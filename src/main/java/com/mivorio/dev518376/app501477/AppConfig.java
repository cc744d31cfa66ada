/*
 * Reads the theme resource id from the app's ApplicationInfo, which is 0 when the manifest sets no
 * theme.
 */
package com.mivorio.dev518376.app501477;

import android.content.Context;

public final class AppConfig {
    /**
     * The theme that the manifest gives the app.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
