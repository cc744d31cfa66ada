/*
 * Starts the given intent from the given activity, adding no flags and catching nothing.
 */
package com.mivorio.dev518376.app501477;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
