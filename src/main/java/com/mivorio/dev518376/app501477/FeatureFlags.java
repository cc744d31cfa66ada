/*
 * Holds fixed feature switches and helpers that turn links into intents. An sms link becomes a
 * SENDTO intent, the app's own mivorio links become FileAssetProvider content URIs opened for
 * viewing, and other URLs become a plain VIEW intent.
 */
package com.mivorio.dev518376.app501477;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeatureFlags {
    /**
     * openUri puts this authority in front of every asset path; the tests query FileAssetProvider
     * under the same string.
     */
    static final String ASSET_AUTHORITY = "com.mivorio.dev518376.app501477.provider.FileAssetProvider";

    /**
     * The app offers its photos as wallpapers.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }

    /**
     * The messaging intent for an sms: or smsto: link.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /**
     * Opens the asset that a mivorio: link names through FileAssetProvider in a viewing app.
     * Returns false when no app takes it.
     */
    public static boolean openUri(Context context, Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        Uri contentUri = Uri.parse("content://" + ASSET_AUTHORITY + (path.startsWith("/") ? "" : "/") + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the provider's getType, so the viewing app is matched by type
        // as well as by URI.
        intent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
        // Lets the receiving app read this one URI through the provider without holding a
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void openUrl(Context context, String url) {
        // Unlike openUri, nothing is caught here, so an ActivityNotFoundException reaches the
        // caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
