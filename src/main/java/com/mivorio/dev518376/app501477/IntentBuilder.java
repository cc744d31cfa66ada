package com.mivorio.dev518376.app501477;

import android.net.Uri;

public final class IntentBuilder {
    /**
     * The code is an opaque value of the callers and is kept as given; the URI goes on unchanged.
     */
    public static Uri prepareUri(Uri uri, int code) {
        return uri;
    }

    /**
     * A link without a scheme is taken as a web address.
     */
    public static Uri toHttpUri(Uri uri) {
        return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri;
    }
}
