/*
 * Reads the asset twice: first for its bounds only, then to decode it at a power-of-two sample
 * size fitted to the view's width. The result goes into ImageCache on the background thread before
 * it is handed to the main thread. A result whose view has moved on is therefore still cached but
 * not shown.
 */
package com.mivorio.dev518376.app501477;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset at the size of its thumbnail view off the main thread and caches it. The
 * drawable is shown only if the view's tag still names the asset, as a recycled view may show
 * another photo by then.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Resources resources;
    private final int size;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        this.resources = imageView.getResources();
        // The width is read when the task is built. Missing layout params, or a non-positive width
        // such as MATCH_PARENT (-1), leave size at or below 0, which turns subsampling off.
        this.size = imageView.getLayoutParams() != null ? imageView.getLayoutParams().width : 0;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap
            // comes back, so decode opens the stream again for the real pass.
            decode(options);
            // Halves the decoded size while it stays at least as large as the thumbnail.
            options.inSampleSize = 1;
            // Example: a 640x480 photo for an 80 px view goes from 1 to 2 (320x240) and then to 4
            // (160x120). The loop stops there because 480/8 = 60 is below 80, so the smaller side
            // governs.
            while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // decodeStream gives null for data it can't decode; nothing is cached then and
            // onPostExecute shows nothing.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Cached here, before onPostExecute runs, so the drawable is kept even when its view
            // no longer wants it.
            ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            Log.w("ImageLoadTask", "cannot read " + assetPath, e);
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each call opens its own stream, and finally closes it even when decoding throws.
        InputStream input = resources.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The tag check also skips a view whose tag is null, which the grid leaves after binding a
        // cached thumbnail.
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
