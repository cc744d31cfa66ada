/*
 * Small static helpers on Uri: scheme tests for mivorio and data links, decoding for display,
 * scheme normalization, and cutting long text to 64 characters.
 */
package com.mivorio.dev518376.app501477;

import android.net.Uri;

public final class UriUtils {
    private static final int SHORT_LENGTH = 64;

    /**
     * The app's own "mivorio" links name assets, which only the app can serve.
     */
    public static boolean needsExport(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    public static String displayString(Uri uri) {
        // Decoding %XX escapes, for example %20 to a space, gives readable text that should not be
        // parsed again as a URI.
        return Uri.decode(uri.toString());
    }

    public static Uri normalize(Uri uri) {
        return uri.normalizeScheme();
    }

    public static boolean isDataUri(Uri uri) {
        return "data".equals(uri.getScheme());
    }

    public static String shorten(String text) {
        // A 100-character string keeps its first 64 characters and gains an ellipsis, 65 in all;
        // strings of 64 characters or fewer pass unchanged.
        return text.length() <= SHORT_LENGTH ? text : text.substring(0, SHORT_LENGTH) + "\u2026";
    }
}
