/*
 * Shows the gallery photos, stored as assets under Gallery67406/gallery_0/ and listed in a string
 * array, in a ViewPager. The pager's adapter builds one PhotoViewerFragment per position from the
 * file, title and caption arrays and the shared captionsVisible flag. The menus toggle captions,
 * share the current photo, or set it as wallpaper. Sharing copies the asset into internal storage
 * and exposes it through a file provider. Setting a wallpaper first checks storage permission,
 * then either copies the asset to the public Pictures folder and offers it through a "set as"
 * chooser, or writes it straight into WallpaperManager. wallpaperSetPending ties a direct write to
 * the WALLPAPER_CHANGED receiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev518376.app501477;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen pager over the photos listed in R.array.Gallery67406_photo_files. This activity is
 * passed to setOnPageChangeListener, so the page-change overrides at the end are called by the
 * pager.
 */
public class Gallery67406_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int currentIndex = -1;
	/**
	 * When true, onCreate opens the pager on the page given by the "index_position" intent extra.
	 */
	private boolean restoreIndexEnabled = true;

	/**
	 * When false, the wallpaper menu and context items are left out and setAsWallpaper and
	 * setPictureAs return without acting.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Starting caption state when there is no saved state; while it is false, onCreateOptionsMenu
	 * also removes the captions toggle.
	 */
	private boolean captionsByDefault = false;
	private final WallpaperChangedReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
	 * so the success toast only follows a write made by this activity.
	 */
	private boolean wallpaperSetPending = false;

	private boolean captionsVisible = captionsByDefault;

	/**
	 * Obtained in onCreate and handed to every fragment that getItem creates.
	 */
	private ImageCache imageCache = null;
	
	private static final ParentActivityHelper parentHelper = new ParentActivityHelper();

    private Uri saveImageToPictures(int position, boolean isWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		Uri imageUri = null;
		File file = null;
		if (assetPath != "") {
			Uri sourceUri = Uri.parse(assetPath);
			if (sourceUri != null) {
				String imageName = sourceUri.getLastPathSegment();
				String extension = imageName.substring(imageName.lastIndexOf("."));
				if (isWallpaper) {
					if (imageName == null || "".equals(imageName)) {
						imageName = "wallpaper";
						extension = ".jpg";
					}
					else {
						extension = imageName.substring(imageName.lastIndexOf("."));
						imageName = "wallpaper";
					}
				}
				else {
					if (imageName == null || "".equals(imageName)) {
						imageName = "image";
						extension = ".jpg";
					}
				}
				String separator = File.separator;
				File destinationFolder;
				// getExternalStoragePublicDirectory exists from API 8 on; older releases build the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					destinationFolder = new File(
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							separator + "Life Quote Wallpapers");
				}
				else
				{
					destinationFolder = new File(
							Environment.getExternalStorageDirectory() +
							separator + "Pictures" +
							separator + "Life Quote Wallpapers");
				}
				// The folder must exist before copyAssetToFile opens a FileOutputStream inside it.
				if (!destinationFolder.exists()) {
					destinationFolder.mkdirs();
				}
				String destinationFolderPath = destinationFolder.getAbsolutePath();
				String uniqueFileName = destinationFolderPath != null ?
						buildUniqueFileName(destinationFolderPath, imageName, extension) : null;
				if (uniqueFileName != null) {
					imageUri = Uri.parse(uniqueFileName);
					if (imageUri != null)
					{
						file = new File(imageUri.getPath());
					}
				}
				if (file != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
						// The scanner broadcast makes the new file visible to gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file so a failed copy leaves nothing in
						// Pictures.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return imageUri;
	}

	/**
	 * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
	 * its content Uri with the row id appended. When there is no row but the file exists, it
	 * inserts a row holding only that path and returns the new Uri. Otherwise it returns null. The
	 * cursor is closed on every path.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {

		String filepath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{ MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{ filepath }, null);
		Uri mediaStoreUri = null;
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			mediaStoreUri = Uri.withAppendedPath(baseUri, "" + id);
		} else if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filepath);
			mediaStoreUri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (cursor != null) {
			cursor.close();
		}
		return mediaStoreUri;
	}

	private static String buildUniqueFileName(String folder, String imageName, String extension) {
		String composedFileName = imageName + extension;
		File file = new File(folder, composedFileName);
		for (int index = 1; file.exists(); index++) {
			composedFileName = imageName + (index) + extension;
			file = new File(folder, composedFileName);
		}
		return "file://" + folder + File.separator + composedFileName;
	}

	/**
	 * Set to 2, the same code that the direct request passes and onRequestPermissionsResult
	 * checks.
	 */
	private int storagePermissionRequestCode;

	/**
	 * When write permission is already granted, goes straight to setAsWallpaper for the current
	 * page. Otherwise it requests the permission, first showing a rationale dialog when the system
	 * says one is due; a grant then arrives in onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		storagePermissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Both dialog buttons share this listener, so only the positive button
						// leads to a request; cancel leaves things as they are.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery67406_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Positions outside 0..count-1 are ignored, which lets onPageScrolled pass position+1 while on
	 * the last page. The fragment comes from the adapter's instantiateItem, so it is also recorded
	 * in fragmentRefs.
	 */
	private void updatePhotoFragment(int position, boolean captionsVisible, boolean animate)
	{
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (photoFragment != null) {
				photoFragment.setCaptionVisible(captionsVisible, animate);
			}
		}
	}

	/**
	 * Streams the asset into file in 8192-byte chunks through buffered streams. Any IOException is
	 * printed and rethrown so saveImageToPictures can delete the file and show its toast. Both
	 * streams are closed in finally, input first.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			byte[] buffer = new byte[0x2000];
			input = new BufferedInputStream(asset.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			for (int length;(length = input.read(buffer)) != -1;) {
				output.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE as its which argument.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
	}

	/**
	 * Copies the asset into the app's files directory under the current milliseconds plus the
	 * asset's extension, for example "<millis>.png". It then gets a Uri for that file from the
	 * provider authority packageName + ".provider" and attaches it as EXTRA_STREAM. It returns
	 * null when sharing is off, the position has no asset, or anything throws during the copy or
	 * the Uri lookup.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				// The extension keeps its dot, e.g. ".png".
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String fileName = "" + System.currentTimeMillis() + extension;
				File imageFile = new File(getFilesDir(), fileName);
				InputStream input;
				try {
					input = getAssets().open(assetPath);
					// Starting at 1024 only makes the loop run once; read returns -1 at end of
					// stream, which ends it.
					int size = 1024;
					byte[] buffer = new byte[1024];
					FileOutputStream output = new FileOutputStream(imageFile);
					while (size > 0) {
						size = input.read(buffer, 0, 1024);
						if (size > 0) {
							output.write(buffer, 0, size);
						}
					}
					output.close();
					input.close();
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);
					// Lets the receiving app read the provider Uri.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				}
				catch (Exception e) {
					shareIntent = null;
				}
			}
			else {
				shareIntent = null;
			}
		}
		return shareIntent;
	}

	/**
	 * A null share intent passes through as null, so callers skip startActivity.
	 */
	private Intent createShareChooser(int position) {
		Intent result = null;
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				String sharePrompt = getString(R.string.share_using);
				result = Intent.createChooser(shareIntent, sharePrompt);
			}
		}
		return result;
	}

	/**
	 * Prefixes the asset folder to the array entry. Out-of-range positions and blank entries give
	 * an empty string, which every caller tests before use.
	 */
	private String getPhotoAssetPath(int position) {
		Resources resources = getResources();
		String assetPath = "";
		String[] photoFiles = resources.getStringArray(R.array.Gallery67406_photo_files);
		if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			assetPath = "Gallery67406/gallery_0/" + photoFiles[position];
		}
		return assetPath;
	}

	private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}
		// From Gingerbread on, or when FallbackHelper reports a picker, the work goes to
		// setPictureAs; otherwise the asset is streamed straight into WallpaperManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.isPickerSupported()) {
			setPictureAs(position);
		} else {
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				try {
					InputStream inputStream;
					// Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
					// triggers the success toast.
					wallpaperSetPending = true;
					inputStream = getResources().getAssets().open(assetPath);
					WallpaperManager manager = WallpaperManager.getInstance(this);
					manager.setStream(inputStream);
					inputStream.close();
					getActivityTitleForAnalytics();
					Analytics.logLabeledEvent("Photo", "Set as wallpaper", assetPath);
					Analytics.logEvent("Photo", "Set as wallpaper");
				}
				catch (IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Saves a copy to Pictures, resolves it to a MediaStore content Uri, and offers it through an
	 * ACTION_ATTACH_DATA chooser that grants read and write access to the Uri. When no activity
	 * can handle the chooser, it either prompts an install through FallbackHelper or writes the
	 * wallpaper directly, as setAsWallpaper does.
	 */
	private void setPictureAs(int position)
	{
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				Uri wallpaperUri = saveImageToPictures(position, wallpaperEnabled);
				Intent intent = null;
				Uri mediaStoreUri = getMediaStoreUri(this, new File(wallpaperUri.getPath()));
				if (mediaStoreUri != null) {
					intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaStoreUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				if (intent != null) {
					String chooserTitle = this.getString(R.string.set_as_chooser_title);
					Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.logLabeledEvent("Photo", "Set picture as", assetPath);
					Analytics.logEvent("Photo", "Set picture as");
					try {
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException e) {
						if (FallbackHelper.shouldPromptInstall()) {
							FallbackHelper.promptInstall(this);
						} else {
							try {
								if (assetPath != "") {
									try {
										InputStream inputStream;
										wallpaperSetPending = true;
										inputStream = getResources().getAssets().open(assetPath);
										WallpaperManager manager = WallpaperManager.getInstance(this);
										manager.setStream(inputStream);
										inputStream.close();
										getActivityTitleForAnalytics();
										Analytics.logLabeledEvent("Photo", "Set as wallpaper", assetPath);
										Analytics.logEvent("Photo", "Set as wallpaper");
									}
									catch (IOException e2) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException e1) {
								// the wallpaper is simply left unchanged
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the content banner into contentAdLayout after the base class's delayed load; onCreate
	 * makes the same call at startup.
	 */
	@Override
    public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	/**
	 * Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
	 * passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resid = super.getDetailOverridesResId();
		if (resid == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resid = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resid == R.style.DetailOverrides_UnpinnedNoImage) {
			resid = R.style.DetailOverrides_PinnedNoImage;
		}
		return resid;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery67406_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Reads the caption state saved under "CaptionState", defaulting to true when the key is
	 * absent, or uses captionsByDefault on a fresh start. The adapter is created before
	 * setAdapter, and the page listener is attached before the jump to the requested page. That
	 * jump only happens when the "index_position" extra is present and not -1; otherwise the pager
	 * starts at page 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery67406_activity_title);
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsByDefault;
		}
		imageCache = ImageCache.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// 16 dp converted to pixels and truncated by the int cast, for example 32 px at density
		// 2.0.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (restoreIndexEnabled) {
			Bundle bundle = this.getIntent().getExtras();
			int indexPosition = -1;
			if (bundle != null) {
				indexPosition = bundle.getInt("index_position", -1);
			}
			if (indexPosition != -1) {
				pager.setCurrentItem(indexPosition, false);
			}
		}
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, adLayout, AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Fires on any wallpaper change but toasts only while a direct write from this activity is
	 * pending. It then clears the flag so later changes stay silent.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * The count follows the length of the photo_files array. fragmentRefs holds weak references by
	 * position so the captions toggle can reach off-screen fragments without keeping them alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			String[] photoFiles = getResources().getStringArray(R.array.Gallery67406_photo_files);
			return photoFiles.length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery67406_photo_files);
				String photoTitles[] = resources.getStringArray(R.array.Gallery67406_photo_titles);
				String photoCaptions[] = resources.getStringArray(R.array.Gallery67406_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					return PhotoViewerFragment.newInstance("Gallery67406/gallery_0/" + photoFiles[position],
							photoTitles[position],
							photoCaptions[position],
							captionsVisible,
							imageCache);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object newFragment = super.instantiateItem(container, position);
			if (newFragment != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)newFragment;
				// Clears any earlier reference at this position so the map holds only the fragment
				// most recently returned.
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return newFragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry stays in the map but its get() now yields null, so the captions loop skips
			// it.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}		
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Inflates the menu and then removes the items for features that are off. Share is added in
	 * code as an always-visible action with an icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The toggle animates the current page, then applies the new state without animation
			// to every other fragment still reachable through fragmentRefs.
			captionsVisible = !captionsVisible;
			int currentIndex = pager.getCurrentItem();
			updatePhotoFragment(currentIndex, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment fragment = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if (ref != null) {
					fragment = ref.get();
				}
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
				if (i != currentIndex && photoFragment != null) {
					photoFragment.setCaptionVisible(captionsVisible, false);
				}
			}
			return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * All items use id 0, so onContextItemSelected tells them apart by group: 1 for wallpaper, 3
	 * for share.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentIndex = pager.getCurrentItem();
		if (currentIndex != -1) {
			switch(item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					checkStoragePermission();
				}
				break;
			// Group 2 is never added here; such an item is consumed without any action.
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent shareIntent = this.createShareChooser(currentIndex);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Read back by onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode)
		{
			// Matches the code used in checkStoragePermission. On a grant it continues with
			// setAsWallpaper for the page that is current when the result arrives; a denial or
			// empty results do nothing.
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a drag, the page on the left and the page coming in from the right both get the
	 * current caption state, so a page entering view already matches it.
	 */
	@Override
	public final void onPageScrolled(int currentIndex, float positionOffset, int positionOffsetPixels) {
		updatePhotoFragment(currentIndex, captionsVisible, false);
		updatePhotoFragment(currentIndex + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int currentIndex) {
		pager.activeView = null;
		updatePhotoFragment(currentIndex, captionsVisible, false);
	}
}
