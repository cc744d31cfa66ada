/*
 * Keeps a process-wide LRU cache of thumbnails keyed by asset path and sized in bitmap bytes.
 * loadDrawable returns a hit, or starts the caller's ImageLoadTask and returns null. That task
 * decodes the photo, stores it back through put and shows it on its view.
 */
package com.mivorio.dev518376.app501477;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's thumbnails by asset path, kept within an eighth of the memory the app may use.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache() {
        // The budget is in bytes because sizeOf returns byte counts; for example, a 256 MB heap
        // limit gives 32 MB of thumbnails.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        // Created lazily under the class lock, so concurrent first calls still share one cache.
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail, or starts the task that loads it and returns null.
     */
    public BitmapDrawable loadDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // The task runs only on a miss, on the shared thread pool, so several thumbnails
            // decode at once. Two misses for one path before the first put start two tasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
