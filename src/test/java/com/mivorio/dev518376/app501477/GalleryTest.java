/*
 * Tests the Gallery67406 screen, each test starting a fresh activity with an emptied thumbnail
 * cache and closing it afterwards. They cover the grid's layout and cache use, the stale-view
 * check of ImageLoadTask, taps and long presses, and the storage-permission flow that copies a
 * photo and offers a wallpaper chooser. They also cover the direct wallpaper fallback and sharing
 * through FileAssetProvider, whose type, query and open results are checked too.
 */
package com.mivorio.dev518376.app501477;

import static com.mivorio.dev518376.app501477.UserActions.chooseFromContextMenu;
import static com.mivorio.dev518376.app501477.UserActions.close;
import static com.mivorio.dev518376.app501477.UserActions.idle;
import static com.mivorio.dev518376.app501477.UserActions.idleUntil;
import static com.mivorio.dev518376.app501477.UserActions.PERMISSION_DIALOG;
import static com.mivorio.dev518376.app501477.UserActions.read;
import static com.mivorio.dev518376.app501477.UserActions.setAsWallpaperWithNoAppForTheChooser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The grid's first photo; the tests expect it at position 0, and its byte length to equal that
     * of the copied wallpaper.
     */
    private static final String RED = "Gallery67406/gallery_0/red.jpg";
    /**
     * FileAssetProvider's content URI prefix; appending an asset path gives the URI that Share
     * sends.
     */
    private static final String ASSETS = "content://com.mivorio.dev518376.app501477.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Gallery67406> controller;
    private Gallery67406 gallery;
    private RecyclerView grid;

    @Before
    public void launchGallery() throws Exception {
        // The thumbnail cache lives as long as the process: each test starts with an empty one.
        Field cache = ImageCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        // setAccessible lets the test null the private static field, so the next getInstance
        // builds a new, empty cache.
        cache.set(null, null);
        // setup() makes the activity visible and laid out, so the grid has bound children before
        // any test runs.
        controller = Robolectric.buildActivity(Gallery67406.class).setup();
        gallery = controller.get();
        grid = gallery.findViewById(R.id.recycler);
        // Runs the main-looper work that setup left queued.
        idle();
    }

    @After
    public void closeTheGallery() throws Exception {
        // Runs after every test, pass or fail, so no activity outlives its test.
        close(controller);
    }

    private ImageView thumbnail(int position) {
        // Returns null for a position that is not laid out, so the tests use only positions on
        // screen.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private ShadowActivity shadow() {
        return shadowOf(gallery);
    }

    @Test
    public void gridLoadsEachThumbnailThroughTheCache() throws Exception {
        // 320 px wide: a third of it is 106 px, rounded up to 4 columns of 80 px, 2 px apart.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // All four photos are in the adapter.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(80, thumbnail(0).getLayoutParams().width);
        // The 2 px left inset is GridSpacingDecoration's half spacing.
        assertEquals(2, grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(0)));
        // A miss: the view waits under its path until the task shows the decoded photo.
        assertEquals(RED, thumbnail(0).getTag());
        // Waits for the background decodes, until both the first and the last cell show a
        // drawable.
        idleUntil("thumbnails", () -> thumbnail(3).getDrawable() != null && thumbnail(0).getDrawable() != null);
        BitmapDrawable red = (BitmapDrawable) thumbnail(0).getDrawable();
        // The cached bitmap is checked at the cell width; subsampling never takes it below 80 px.
        assertEquals(80, red.getBitmap().getWidth());

        // A hit: a second bind shows the cached drawable at once and clears the tag.
        RecyclerView.ViewHolder holder = grid.getAdapter().onCreateViewHolder(grid, 0);
        grid.getAdapter().onBindViewHolder(holder, 0);
        ImageView rebound = holder.itemView.findViewById(R.id.thumbnail);
        // assertSame shows that the cached object itself is displayed rather than a new decode.
        assertSame(red, rebound.getDrawable());
        assertNull(rebound.getTag());
    }

    @Test
    public void aTaskShowsNothingOnAViewReboundToAnotherPhoto() throws Exception {
        ImageView view = new ImageView(gallery);
        // The layout params give the task an 80 px size to decode at.
        view.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
        // The tag names blue while the task loads green, as if the view had been rebound to
        // another photo during the load.
        view.setTag("Gallery67406/gallery_0/blue.jpg");
        ImageLoadTask task = new ImageLoadTask(view, "Gallery67406/gallery_0/green.jpg");
        task.execute();
        // The status becomes FINISHED only after onPostExecute has run.
        idleUntil("task", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The tag check in onPostExecute left the view empty, although the drawable was decoded.
        assertNull(view.getDrawable());
    }

    @Test
    public void tapOpensThePhotoAtItsPosition() {
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadow().getNextStartedActivity();
        assertEquals(Gallery67406_Content.class.getName(), intent.getComponent().getClassName());
        // The tapped position travels in the index_position extra; the -1 default would mark it
        // missing.
        assertEquals(2, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        // The context menu appears as an AlertDialog whose list items are the MenuItems.
        grid.getChildAt(0).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Exactly two entries, in this order.
        assertEquals(2, menu.getListView().getCount());
        assertEquals("Set as wallpaper", ((android.view.MenuItem) menu.getListView().getItemAtPosition(0)).getTitle().toString());
        assertEquals("Share", ((android.view.MenuItem) menu.getListView().getItemAtPosition(1)).getTitle().toString());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesAndOffersTheChooser() throws Exception {
        chooseFromContextMenu(grid.getChildAt(0), "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadow().getLastRequestedPermission();
        // 2 is the storage request code; grantStorageResult answers with the same code.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The permission request shows up as a started activity with the dialog action, and
        // nothing else starts until the result arrives.
        assertEquals(PERMISSION_DIALOG, shadow().getNextStartedActivity().getAction());
        assertNull(shadow().getNextStartedActivity());

        // Granting makes the gallery copy the photo and start the chooser.
        grantStorageResult(PackageManager.PERMISSION_GRANTED);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Life Quote Wallpapers");
        // The copy's length equals the asset's, so the whole file was written.
        assertEquals(app.getAssets().openFd(RED).getLength(), new File(folder, "wallpaper.jpg").length());
        Intent chooser = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser wraps ATTACH_DATA for a MediaStore image URI rather than a file path.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));

        // The permission held, the next copy takes the next free name.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFromContextMenu(grid.getChildAt(1), "Set as wallpaper");
        // No permission request comes first this time, because the permission is already held.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        // The chooser starts at once.
        assertNotNull(shadow().getNextStartedActivity());
    }

    private void grantStorageResult(int result) {
        // Calls the result callback directly, as the system would after the dialog; idle then runs
        // what it posts.
        gallery.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
        idle();
    }

    @Test
    public void deniedStoragePermissionCopiesNothing() {
        chooseFromContextMenu(grid.getChildAt(0), "Set as wallpaper");
        assertEquals(PERMISSION_DIALOG, shadow().getNextStartedActivity().getAction());
        grantStorageResult(PackageManager.PERMISSION_DENIED);
        // When the permission is denied, no chooser starts and no file is written.
        assertNull(shadow().getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Life Quote Wallpapers/wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogAsksAgainOnOk() {
        // With the rationale flag set, the gallery shows its own dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseFromContextMenu(grid.getChildAt(0), "Set as wallpaper");
        // No request yet; it waits for the user to accept the rationale.
        assertNull(shadow().getLastRequestedPermission());
        // The rationale is an AppCompat AlertDialog, unlike the framework dialog the context menu
        // uses.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the rationale makes the real request, with the same code 2.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadow().getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        // No toast for a wallpaper change the app did not ask for.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // Counts the toasts since the test began; zero means the broadcast alone produced none.
        assertEquals(0, ShadowToast.shownToastCount());

        // The rest of this case, with its checks, runs in the UserActions helper against the first
        // grid item.
        setAsWallpaperWithNoAppForTheChooser(grid.getChildAt(0));
    }

    @Test
    public void shareSendsTheAssetThroughFileAssetProvider() throws Exception {
        chooseFromContextMenu(grid.getChildAt(0), "Share");
        Intent chooser = shadow().getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share URI is the provider prefix plus the asset path.
        assertEquals(ASSETS + RED, stream.toString());
        // A receiving app reads the asset's bytes.
        assertArrayEquals(read(app.getAssets().open(RED)), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void fileAssetProviderDescribesAndOpensAssets() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri red = Uri.parse(ASSETS + RED);
        // The provider reports image/jpeg for the jpg asset.
        assertEquals("image/jpeg", resolver.getType(red));
        // The query row carries the file name, the byte size, the MIME type and, under _data, the
        // bare name again.
        try (Cursor cursor = resolver.query(red, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("red.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(app.getAssets().openFd(RED).getLength(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
            assertEquals("red.jpg", cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        }
        assertEquals(app.getAssets().openFd(RED).getLength(), resolver.openTypedAssetFileDescriptor(red, "image/*", null).getLength());

        // An asset that is not there: no size, and an open fails with the app's message.
        Uri missing = Uri.parse(ASSETS + "Gallery67406/gallery_0/missing.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // For a missing asset the size column is left out entirely rather than set to null, so
            // its index is -1.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            // The name column still comes first and is filled from the URI.
            assertEquals("missing.jpg", cursor.getString(0));
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            // Reached only if the open returned; the FileNotFoundException is the expected
            // outcome.
            throw new AssertionError("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The exact message is checked, so a change to the provider's wording makes this test
            // fail.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }
}
