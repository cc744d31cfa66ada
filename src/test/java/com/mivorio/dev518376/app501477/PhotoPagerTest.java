/*
 * Robolectric tests of the photo pager activity Gallery67406_Content and of ColorMatrixTarget.
 * open starts the activity at a photo index, runs the main looper and fills the shared MenuBuilder
 * through onCreateOptionsMenu, so that select can later find its items there. page and caption
 * reach into the fragments the pager adapter holds. Menu and context menu actions are checked
 * through the activities Robolectric records as started, and the share test reads the written copy
 * back through the content resolver. FileProvider's static root cache is cleared before each test
 * and the activity is closed after each one, so neither a files folder nor background work carries
 * over.
 */
package com.mivorio.dev518376.app501477;

import static com.mivorio.dev518376.app501477.UserActions.PERMISSION_DIALOG;
import static com.mivorio.dev518376.app501477.UserActions.chooseFromContextMenu;
import static com.mivorio.dev518376.app501477.UserActions.close;
import static com.mivorio.dev518376.app501477.UserActions.idle;
import static com.mivorio.dev518376.app501477.UserActions.idleUntil;
import static com.mivorio.dev518376.app501477.UserActions.read;
import static com.mivorio.dev518376.app501477.UserActions.setAsWallpaperWithNoAppForTheChooser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until a test opens the pager; close skips a null controller.
     */
    private ActivityController<Gallery67406_Content> controller;
    private Gallery67406_Content pager;
    /**
     * One menu per test instance, filled by open and searched by select; an item
     * onCreateOptionsMenu leaves out is simply absent.
     */
    private final MenuBuilder menu = new MenuBuilder(app);

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the files folder it first saw for the life of the process; under
        // Robolectric each test has a folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is read with a null receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void closeThePager() throws Exception {
        close(controller);
    }

    /** Opens the pager as the gallery does, at a photo. */
    private void open(int index) {
        Intent intent = new Intent(app, Gallery67406_Content.class).putExtra("index_position", index);
        controller = Robolectric.buildActivity(Gallery67406_Content.class, intent).setup();
        pager = controller.get();
        // Lets the fragments the pager creates attach and build their views before the menu is
        // made.
        idle();
        pager.onCreateOptionsMenu(menu);
    }

    private PhotoViewerFragment page(int index) {
        // The tests ask only for the current page and its neighbours, which the pager has already
        // built.
        return (PhotoViewerFragment) pager.pagerAdapter.fragmentRefs.get(index).get();
    }

    private View caption(int index) {
        return page(index).getView().findViewById(R.id.caption);
    }

    private void select(int itemId) {
        // The item comes from the menu open filled, so it is null if onCreateOptionsMenu did not
        // add it.
        pager.onOptionsItemSelected(menu.findItem(itemId));
        // Runs work the item posted, such as activity starts and view changes.
        idle();
    }

    @Test
    public void opensAtTheTappedPhotoWithItsTitleCaptionAndPicture() throws Exception {
        open(2);
        // The pager holds 4 photos and starts at the index given in the intent.
        assertEquals(4, pager.pagerAdapter.getCount());
        assertEquals(2, pager.pager.getCurrentItem());
        View page = page(2).getView();
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Stay calm.", ((TextView) caption(2)).getText().toString());
        // The caption starts hidden even though the page already has its text.
        assertEquals(View.GONE, caption(2).getVisibility());
        // Glide, set up by GlideConfiguration from the manifest, decodes the photo as ARGB_8888.
        ImageView photo = page.findViewById(R.id.photo);
        idleUntil("photo", () -> photo.getDrawable() != null);
        // getCurrent reaches the drawable Glide finished with, which may sit inside a wrapper,
        // before its bitmap's config is read.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable().getCurrent()).getBitmap().getConfig());
    }

    @Test
    public void withoutAnIndexThePagerStartsAtTheFirstPhoto() {
        controller = Robolectric.buildActivity(Gallery67406_Content.class).setup();
        // With no index_position extra, the pager starts at index 0.
        assertEquals(0, controller.get().pager.getCurrentItem());
    }

    @Test
    public void swipingRefreshesTheHeldPagesCaptions() {
        open(1);
        // With false as the second argument the caption shows at once; the later call with true
        // starts it at alpha 0 instead.
        page(1).setCaptionVisible(true, false);
        page(2).setCaptionVisible(true, false);
        // Any scroll, here half way from page 1, must hide the captions of both held pages.
        pager.onPageScrolled(1, 0.5f, 10);
        assertEquals(View.GONE, caption(1).getVisibility());
        assertEquals(View.GONE, caption(2).getVisibility());

        page(2).setCaptionVisible(true, true);
        // Shown with animation, the caption starts fully transparent; landing on page 2 then hides
        // it again.
        assertEquals(0f, caption(2).getAlpha(), 0f);
        pager.pager.setCurrentItem(2);
        idle();
        assertEquals(View.GONE, caption(2).getVisibility());
    }

    @Test
    public void optionsMenuOffersShareAndWallpaperButNoCaptions() throws Exception {
        open(0);
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        // Share must appear as an action button rather than in the overflow.
        assertTrue(menu.findItem(R.id.share).requiresActionButton());

        // A copy that can't be written offers nothing to share.
        File files = app.getFilesDir();
        // Replacing the files folder with a plain file of the same name makes the copy fail. Both
        // delete and createNewFile must succeed for this setup to hold.
        assertTrue(files.delete() && files.createNewFile());
        select(R.id.share);
        assertNull(shadowOf(pager).getNextStartedActivity());
        // Removing the plain file frees the path for the next share.
        files.delete();

        select(R.id.share);
        // The started activity is a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uses the app's FileProvider authority and names a .jpg copy whose bytes must
        // equal the asset of the first photo, opened at index 0.
        assertEquals("com.mivorio.dev518376.app501477.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(".jpg"));
        assertArrayEquals(read(app.getAssets().open("Gallery67406/gallery_0/red.jpg")), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void captionsToggleShowsEveryHeldPageAndSurvivesRecreation() {
        open(1);
        // The menu has no captions item, so one is added under R.id.captions to call the toggle
        // anyway.
        pager.onOptionsItemSelected(menu.add(0, R.id.captions, 0, "Captions"));
        // Neighbour page 2 shows its caption at once at full alpha; the current page 1 shows it
        // only after the looper runs.
        assertEquals(View.VISIBLE, caption(2).getVisibility());
        assertEquals(1f, caption(2).getAlpha(), 0f);
        idle();
        assertEquals(View.VISIBLE, caption(1).getVisibility());

        // Hidden again, the state survives recreation: a page made afterwards has no caption.
        pager.onOptionsItemSelected(menu.findItem(R.id.captions));
        // recreate destroys and rebuilds the activity, so pager must be read again from the
        // controller.
        controller.recreate();
        pager = controller.get();
        // Jumping to page 3 without smooth scrolling builds a page that did not exist before
        // recreation.
        pager.pager.setCurrentItem(3, false);
        idle();
        assertEquals(View.GONE, caption(3).getVisibility());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenOffersTheChooser() {
        open(1);
        select(R.id.set_as_wallpaper);
        // Storage permission is requested with code 2, and the test then delivers that code to
        // onRequestPermissionsResult directly.
        assertEquals(2, shadowOf(pager).getLastRequestedPermission().requestCode);
        assertEquals(PERMISSION_DIALOG, shadowOf(pager).getNextStartedActivity().getAction());
        pager.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result starts nothing.
        assertNull(shadowOf(pager).getNextStartedActivity());

        pager.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent attach = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Once permission is granted, the chooser wraps an ACTION_ATTACH_DATA intent whose data
        // has the media authority.
        assertEquals("media", attach.getData().getAuthority());
    }

    @Test
    public void photoContextMenuWithNoAppSetsTheWallpaperAndToastsOncePerRequest() {
        open(3);
        setAsWallpaperWithNoAppForTheChooser(page(3).getView().findViewById(R.id.photo));

        // Activity checks are turned off again, so the Share chooser is recorded instead of
        // failing for lack of an app.
        shadowOf(app).checkActivities(false);
        chooseFromContextMenu(page(3).getView().findViewById(R.id.photo), "Share");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(pager).getNextStartedActivity().getAction());
    }

    /** A Glide drawable that records what the target does to it. */
    static final class RecordingDrawable extends GlideDrawable {
        /**
         * The height is fixed at 100, so the width alone sets the aspect ratio: 104 is near square
         * and 150 is wide.
         */
        final int width;
        /**
         * Holds the last filter passed to setColorFilter, for the test to read back.
         */
        ColorFilter filter;
        /**
         * Set by start and cleared by stop, so the test can see whether the target animates the
         * drawable.
         */
        boolean running;

        RecordingDrawable(int width) {
            this.width = width;
        }

        @Override public int getIntrinsicWidth() { return width; }
        @Override public int getIntrinsicHeight() { return 100; }
        @Override public boolean isAnimated() { return false; }
        @Override public void setLoopCount(int loopCount) { }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public void draw(Canvas canvas) { }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { filter = colorFilter; }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
    }

    /**
     * Reads the matrix out of a ColorMatrixColorFilter; the cast throws if the target applied any
     * other kind of filter.
     */
    private static float[] matrixOf(ColorFilter filter) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void colorMatrixTargetFiltersSquaresAndAnimatesTheShownDrawable() {
        ImageView view = new ImageView(app);
        // Laid out at 100 by 102 so the target has a size.
        view.layout(0, 0, 100, 102);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        ColorMatrixTarget target = new ColorMatrixTarget(view, grey);

        ColorDrawable placeholder = new ColorDrawable(0xff888888);
        target.setDrawable(placeholder);
        // The placeholder gets the same grey matrix as the loaded drawables.
        assertArrayEquals(grey.getArray(), matrixOf(placeholder.getColorFilter()), 0f);

        RecordingDrawable square = new RecordingDrawable(104);
        // At 104 by 100 the drawable counts as near square: the view gets a SquaringDrawable,
        // while the filter and start still reach the drawable that was given.
        target.onResourceReady(square, null);
        assertTrue(view.getDrawable() instanceof SquaringDrawable);
        assertArrayEquals(grey.getArray(), matrixOf(square.filter), 0f);
        assertTrue(square.running);
        // onStop and onStart stop and restart the drawable being shown.
        target.onStop();
        assertFalse(square.running);
        target.onStart();
        assertTrue(square.running);

        ColorMatrix sepia = new ColorMatrix();
        sepia.setScale(1f, 0.9f, 0.7f, 1f);
        // A new matrix is applied at once to the drawable already shown, not only to later loads.
        target.setColorMatrix(sepia);
        assertArrayEquals(sepia.getArray(), matrixOf(square.filter), 0f);

        // Not near-square: shown as it is.
        RecordingDrawable wide = new RecordingDrawable(150);
        target.onResourceReady(wide, null);
        // At 150 by 100 the drawable is shown as given, without a SquaringDrawable.
        assertTrue(view.getDrawable() == wide);
    }
}
