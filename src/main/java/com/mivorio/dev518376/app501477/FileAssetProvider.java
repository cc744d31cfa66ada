/*
 * Serves files bundled in the app's assets through a read-only content provider and reports each
 * one as a JPEG image. Each URI's path, minus its leading slash, names the asset. The open methods
 * return that asset's file descriptor, and query opens it only to read its length. All of these
 * calls depend on the asset manager that onCreate stores.
 */
package com.mivorio.dev518376.app501477;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    /**
     * Fills the URI into a localized string, reached through the application singleton.
     */
    private static String createOpenErrorMessage(final Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // Every URI gets the same type, whatever the asset really holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        // Drops the leading slash, so the URI path /images/a.jpg becomes the asset path
        // images/a.jpg.
        final String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }

        try {
            return assetManager.openFd(assetPath);
        } catch (final IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        // Ignores the MIME filter and options and returns the same descriptor as openAssetFile.
        final String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }

        try {
            return assetManager.openFd(assetPath);
        } catch (final IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Zero means the size is unknown, and it stays zero if the asset cannot be opened.
        long fileSize = 0;

        final String assetPath = uri.getPath().substring(1);

        if (assetPath != null) {
            try {
                final AssetFileDescriptor fd = assetManager.openFd(assetPath);

                if (fd != null) {
                    fileSize = fd.getLength();

                    // Only the length is needed, so the descriptor is closed at once.
                    try {
                        fd.close();
                    } catch (final IOException e) {
                        // ignore exception
                    }
                }
            } catch (final IOException e) {
                // size stays unknown
            }
        }

        // When the size is unknown the size column is left out instead of reporting zero, so an
        // empty asset also shows no size.
        final String[] columnNames = fileSize == 0 ?
                new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"} :
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"};
        final MatrixCursor cursor = new MatrixCursor(columnNames);

        // The values follow the column order chosen above, and the last path segment serves as
        // both display name and _data.
        cursor.addRow(fileSize == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});

        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
