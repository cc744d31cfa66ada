/*
 * Stand-in for the analytics service: the service is not rebuilt, so events are written to the
 * log.
 */
package com.mivorio.dev518376.app501477;

import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }

    public static void logLabeledEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
