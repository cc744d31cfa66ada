/*
 * Gives fixed answers that steer the wallpaper path: the picker is always tried and no install
 * prompt is made. promptInstall only shows a long toast with the failed-to-set-wallpaper message.
 */
package com.mivorio.dev518376.app501477;

import android.app.Activity;
import android.widget.Toast;

/**
 * Decides how a photo becomes the wallpaper when the system's "set as" picker can't do it.
 */
public final class FallbackHelper {
    /**
     * The system's "set as" picker is used wherever the platform offers it.
     */
    public static boolean isPickerSupported() {
        return true;
    }

    /**
     * The app names no app to install, so the wallpaper is set directly instead.
     */
    public static boolean shouldPromptInstall() {
        return false;
    }

    public static void promptInstall(Activity activity) {
        // The activity serves only as the context for the toast; it is neither finished nor
        // changed.
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
