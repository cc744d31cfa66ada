/*
 * Asks PackageManager for the app's launcher activities, then builds and sets up each one with an
 * explicit copy of the launcher intent. For the grid screen it first waits until every visible
 * thumbnail has loaded. Each screen's title and visible texts are printed and its decor view is
 * drawn into a PNG. The test expects exactly two launcher activities, Gallery67406 and
 * Website646155.
 */
package com.mivorio.dev518376.app501477;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a home screen does: each MAIN/LAUNCHER activity that PackageManager lists is
 * started through its launch intent. It prints the screen's title and texts and saves a picture of
 * it to target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherStartsTheGalleryAndTheWebPage() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> started = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            // Copying the launcher intent and naming the class reproduces what a home screen
            // sends; NEW_TASK matches a launch from outside an activity.
            Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible, so the views are laid
            // out before they are read and drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof Gallery67406) {
                // Thumbnails load on background AsyncTasks, so without this wait the picture would
                // show empty cells.
                waitForThumbnails(activity.findViewById(R.id.recycler));
            }
            String name = type.getSimpleName();
            started.add(name);
            System.out.println("== " + name + ": " + activity.getTitle());
            printTexts(activity.getWindow().getDecorView());
            save(activity.getWindow().getDecorView(), name);
        }
        assertEquals(2, started.size());
        assertTrue(started.contains("Gallery67406"));
        assertTrue(started.contains("Website646155"));
    }

    private static void waitForThumbnails(RecyclerView grid) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about 2 s. Each round runs queued main-thread work, such as
        // onPostExecute, and then checks every bound child.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Starting from childCount > 0 makes an empty grid count as not loaded.
            boolean loaded = grid.getChildCount() > 0;
            for (int c = 0; c < grid.getChildCount(); c++) {
                loaded &= ((ImageView) grid.getChildAt(c).findViewById(R.id.thumbnail)).getDrawable() != null;
            }
            if (loaded) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("thumbnails did not load");
    }

    private static void printTexts(View view) {
        // Only visible, non-empty TextViews are printed, but the children of a hidden group are
        // still walked.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        // The decor view must have a nonzero size, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory; a false result is ignored
        // because an existing folder also returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
