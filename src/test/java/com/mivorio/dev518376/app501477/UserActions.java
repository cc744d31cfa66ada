/*
 * Static helpers the Robolectric tests share: running the main looper, polling until a condition
 * holds while other threads work, closing an activity and draining AsyncTask's pool, reading a
 * stream to bytes, and driving context menus. Each context menu step is followed by idle, so the
 * dialog and the results of a pick exist before they are checked. close builds on idleUntil, and
 * setAsWallpaperWithNoAppForTheChooser builds on chooseFromContextMenu.
 */
package com.mivorio.dev518376.app501477;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does on a screen under Robolectric, and waiting for work on other threads.
 */
final class UserActions {
    /** What Robolectric starts for a permission request: the system's permission dialog. */
    static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Reads to the end of the stream in 4096-byte chunks and closes the stream only after a full
     * read.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void idle() {
        // Runs only the tasks queued on the main looper; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done is true, giving other threads (AsyncTask, Glide) time.
     */
    static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        // At most 1000 rounds with a 10 ms sleep between them, about ten seconds plus looper time,
        // before the AssertionError that names what was awaited.
        for (int i = 0; i < 1000; i++) {
            idle();
            // done is checked after each idle, so a condition that main-thread work posted by
            // another thread completes is seen.
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Closes the activity, if a test opened one, as the system does (Glide cancels its requests,
     * the views leave the window), then waits for the tasks still running on AsyncTask's pool: no
     * work of a test reaches the next.
     */
    static void close(ActivityController<?> controller) throws Exception {
        if (controller != null) {
            // Pause, stop and destroy, in the order the system uses.
            controller.pause().stop().destroy();
        }
        // The cast gives access to getActiveCount, which counts tasks that are running, not tasks
        // still queued.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil("tasks on other threads", () -> pool.getActiveCount() == 0);
    }

    /**
     * Picks "Set as wallpaper" from the photo's context menu with no app to take the chooser: the
     * photo goes to WallpaperManager, and only the change the app asked for is toasted, once.
     */
    static void setAsWallpaperWithNoAppForTheChooser(View photo) {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted beforehand, so no permission dialog interrupts the pick.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on, starting the chooser fails for lack of an app, which leads to
        // the path that sets the wallpaper directly.
        shadowOf(app).checkActivities(true);
        chooseFromContextMenu(photo, "Set as wallpaper");
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two change broadcasts arrive, but exactly one toast must show: only the change the app
        // asked for is toasted.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Long-presses the view and picks the context menu item with that title.
     */
    static void chooseFromContextMenu(View view, String title) {
        view.performLongClick();
        idle();
        // Robolectric records the last dialog shown; the context menu is expected to be an
        // AlertDialog whose list holds MenuItems.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", menu);
        ListView list = menu.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // contentEquals compares the String with the CharSequence title.
            if (title.contentEquals(((MenuItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }
}
