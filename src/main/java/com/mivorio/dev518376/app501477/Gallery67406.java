/*
 * Shows a grid of photo thumbnails whose file names come from a string-array resource and whose
 * images are app assets, and lets the user open, share or set a photo as wallpaper. onCreate sizes
 * the thumbnails from the display and connects a RecyclerView to PhotoGridAdapter, whose view
 * holders report taps back through SelectionCallback.onSelected and build a long-press menu whose
 * item id is the adapter position. onContextItemSelected dispatches on the menu group: group 1
 * passes a storage-permission check and reaches setAsWallpaper, and group 3 starts a share
 * chooser. setAsWallpaper either streams the asset straight to WallpaperManager or copies it into
 * a public Pictures folder and hands its media URI to a "set as" chooser. The wallpaperPending
 * flag links the direct route to WallpaperChangeReceiver, which shows a success toast.
 */
package com.mivorio.dev518376.app501477;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery67406 extends MivorioActivity implements SelectionCallback
{ 
    /**
     * Evaluated once, when the class is loaded. Both flags are static so that the static nested
     * view holder can read them when it decides whether to attach a context menu.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    /**
     * One helper shared by all instances, used only by isParentReachable.
     */
    private static ParentActivityHelper parentHelper = new ParentActivityHelper();

	/**
	 * -1 means the theme has not been resolved yet. onCreate asks AppConfig only while it is still
	 * -1.
	 */
	int themeId = -1;

	// the grid of photo thumbnails
	protected RecyclerView recyclerView = null;
    protected RecyclerView.LayoutManager layoutManager = null;
	PhotoGridAdapter adapter = null;

	private int selectedIndex = -1;

	// the position which was selected for a pending permission request
	private int pendingPosition;

	// track whether wallpaper has been set
	private boolean wallpaperPending = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity. As an inner class it reads and clears the activity's wallpaperPending flag.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
    /**
     * thumbnailSize and columnCount stay 0 until onCreate finds the recycler view. A layoutStyle
     * of 1 selects the grid layout; 0 or any other value selects a vertical list.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutStyle = 1;

	/**
	 * Set to 2 before the rationale dialog appears, so the dialog's listener requests with the
	 * same code that onRequestPermissionsResult handles.
	 */
	int permissionRequestCode;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Listens for system wallpaper-change broadcasts so that a wallpaper set through setStream
		// can be confirmed with a toast.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);

		if (themeId == -1)
		{
			themeId = AppConfig.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery67406_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            // calculate thumbnail size
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // The starting size is a third of the shorter screen side. A 1920 x 1080 display gives
            // min(640, 360) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // calculate the number of columns to fill the width
            columnCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up when the width is not an exact multiple of the size.
            // Continuing the example, 1920 / 360 is 5 in integers but 5.33 as a double, so the
            // count becomes 6.
            if (columnCount < display.getWidth() / (double)thumbnailSize)
            {
                columnCount++;
            }

            // Shrinks the size so that the columns span the width exactly: 1920 / 6 = 320 pixels
            // per thumbnail. Any integer remainder is left as unused pixels.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // Only the grid branch uses columnCount; the list layouts ignore it.
            switch (layoutStyle)
            {
            case 0:
                layoutManager = new LinearLayoutManager(this);
                break;

            case 1:
                layoutManager = new GridLayoutManager(this, columnCount);
                break;

            default:
                layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the SelectionCallback, so a tap on any cell arrives in
            // onSelected.
            adapter = new PhotoGridAdapter(this, thumbnailSize, this);
 
            // Spacing is added only for the grid layout, matching the layout manager chosen above.
            if (layoutStyle == 1)
            {
                // add item spacing decoration
                GridSpacingDecoration decoration = new GridSpacingDecoration(this, 4.0f);
                recyclerView.addItemDecoration(decoration);
            }

            recyclerView.setAdapter(adapter);
        }

		// Loads the banner into contentAdLayout. onDelayedAdLoad repeats the same call when the
		// base class signals a delayed load.
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Unregistering stops broadcasts from reaching a
		// destroyed activity.
		unregisterReceiver(wallpaperChangeReceiver);
    }
    
    @Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults)
	{
		// android 6 - handle permission request result
		switch (requestCode)
		{
		// Code 2 is the code used when the wallpaper menu item asked for WRITE_EXTERNAL_STORAGE.
		// The result arrives later, so the photo comes from pendingPosition, which was recorded at
		// that time. A denial or an empty result array does nothing.
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				// permission was granted - do the deferred operation
				setAsWallpaper(pendingPosition);
			break;

		default:
			// Any other request code goes to the base class unchanged.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// adapter for the grid of photo thumbnails
	public static final class PhotoGridAdapter extends RecyclerView.Adapter
	{
        /**
         * One grid cell. It serves as its own click and context-menu listener and reports
         * getAdapterPosition, so the position reflects the adapter's current state rather than the
         * position the cell was bound with.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            /**
             * Stays null if the inflated layout has no R.id.thumbnail view. onBindViewHolder skips
             * binding in that case.
             */
            ImageView thumbnail = null;

            private SelectionCallback clickListener = null;
            
            public ThumbnailViewHolder(View gridEntry, int thumbnailSize, SelectionCallback listener)
            {
                super(gridEntry);

                clickListener = listener;

                // add a click-listener to handle emulation of click events
                gridEntry.setOnClickListener(this);

                // add a context menu listener
                if (wallpaperEnabled || shareEnabled)
                {
	                // The long-press menu is attached only when at least one of its entries could
	                // appear. With both flags off, the cell has no context menu.
	                gridEntry.setOnCreateContextMenuListener(this);
                }

				// get the thumbnail handle
				thumbnail = gridEntry.findViewById(R.id.thumbnail);

				if (thumbnail != null)
				{
	                // set the initial layout parameters from the default thumbnail size
	                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);

					// set the thumbnail layout parameters
					thumbnail.setLayoutParams(layoutParams);
				}
            }

            @Override
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while a layout pass
                    // is pending. The value is passed on to onSelected unchanged.
                    final int position = getAdapterPosition();

                    clickListener.onSelected(position);
                }
			}

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // get the position of the selected photo
                final int position = getAdapterPosition();

                // Each item stores the cell's position as its item id, so onContextItemSelected
                // can recover the photo from getItemId(). Group 1 means wallpaper and group 3
                // means share.
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                {
                    // group 1: set as wallpaper
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    // group 3: share
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        // the thumbnail cache
        private ImageCache imageCache = null;
        Resources resources;
        private final LayoutInflater inflater;
        private int thumbnailSize;

        /**
         * File names relative to the asset folder "Gallery67406/gallery_0/". The array's length is
         * the item count.
         */
        int photoFilesResId = R.array.Gallery67406_photo_index_files;
        String photoFiles[];

        private SelectionCallback clickListener = null;
        
        public PhotoGridAdapter(Context context, int thumbSize, SelectionCallback listener)
        {
            inflater = LayoutInflater.from(context);
            // The cache comes from ImageCache.getInstance rather than being created here, so one
            // cache can serve more than one adapter.
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();

            // Read once, in the constructor. getItemCount and onBindViewHolder both index this
            // array, so positions range from 0 to length - 1.
            photoFiles = resources.getStringArray(photoFilesResId);

            thumbnailSize = thumbSize;

            clickListener = listener;
       }

        @Override
        public int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder)holder;

            // Each bind builds a new asset path and a new ImageLoadTask for the view. The path is
            // stored as the view's tag before the cache is asked for a drawable.
            if (viewHolder != null && viewHolder.thumbnail != null)
            {
                // load the next image
                final String photoPath = "Gallery67406/gallery_0/" + photoFiles[position];
        
                // create a task that loads the image into the thumbnail view
                final ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, photoPath);

                // store the path as a tag on the thumbnail view
                viewHolder.thumbnail.setTag(photoPath);

                // set the cached or default thumbnail
                final BitmapDrawable bitmapDrawable = imageCache.loadDrawable(photoPath, task);

                // When loadDrawable returns a drawable, it is shown at once and the tag is
                // cleared. A null result leaves the view's current image and the path tag in
                // place.
                if (bitmapDrawable != null)
                {
                    viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int viewType)
		{
			// attachToRoot is false because the RecyclerView attaches the view itself. Each holder
			// receives the thumbnail size computed in onCreate.
			View gridEntry = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.index_grid_entry, parentViewGroup, false);

			return new ThumbnailViewHolder(gridEntry, thumbnailSize, clickListener);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the adapter position stored by onCreateContextMenu. NO_POSITION means the
		// cell had no position when the menu was built, so the item goes to the base class.
		final int position = item.getItemId();
        
		if (position != RecyclerView.NO_POSITION)
		{
			// Group 1 sets a wallpaper, group 2 is consumed without any action, group 3 shares,
			// and unknown groups go to the base class.
			switch (item.getGroupId())
			{
			case 1:
				if (wallpaperEnabled)
				{
					// The position is recorded before any permission request, because
					// onRequestPermissionsResult runs later and needs to know which photo to use.
					permissionRequestCode = 2;

					// record the position selected
					pendingPosition = position;

					// android 6 - check if storage permission has been granted
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						// need write permission - check whether a rationale is provided
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							// show a dialog with the appropriate rationale
							String permissionRationale = getString(R.string.file_save_permission_request);

							// The positive button requests the permission with
							// permissionRequestCode. The negative button only dismisses the
							// dialog, so no wallpaper is set.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									switch (which)
									{
									case DialogInterface.BUTTON_POSITIVE:
										{
											ActivityCompat.requestPermissions(Gallery67406.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
										}
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(Gallery67406.this);

							// Shown only when Android reports that a rationale should be given.
							// Otherwise the request is made directly with code 2.
							builder.setMessage(permissionRationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
						}
						else
						{
							// permission is denied (and never asked again)
							// request permission
							ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					}
					else
					{
						// already have permission - do the real business
						setAsWallpaper(position);
					}
				}
				break;

			// Group 2 returns true without doing anything.
			case 2:
				break;

			case 3:
				if (shareEnabled)
				{
                    Intent shareIntent = null;

				    if (shareEnabled)
                    {
                        // share it
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // getPhotoPath returns "" when the array entry at this position is empty.
                        // In that case no intent is started.
                        final String photoPath = getPhotoPath(position);
                        
                        if (photoPath != "")
                        {
                            // The stream extra is a content URI on the app's provider, with the
                            // asset-relative path appended after the authority. The chooser wraps
                            // the intent only when a path exists.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev518376.app501477.provider.FileAssetProvider/" + photoPath));

                            // allow the user to choose from installed share applications
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            shareIntent = null;
                        }
                    }

                    // shareIntent is null only when getPhotoPath gave "", so nothing is launched
                    // in that case.
                    if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

			default:
				// Unknown groups return the base class's result instead of true.
				return super.onContextItemSelected(item);
			}
			
			// Groups 1, 2 and 3 always report the item as handled, even when their flag is off or
			// nothing was started.
			return true;
		}

		return super.onContextItemSelected(item);
	}

	private class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only a wallpaper change that follows a setStream call made here produces the toast.
			// Clearing the flag keeps later wallpaper changes from elsewhere silent.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI. If there is no row but the file exists, it inserts a row holding
	 * only DATA and returns the inserted URI. Otherwise it returns null.
	 */
	private static Uri findMediaUri(Context context, File file)
	{
		Uri rc = null;
		String path = file.getAbsolutePath();

		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, Media.DATA + "=? ", new String[] { path }, null);
		
		// moveToFirst is false for an empty result, which sends control to the insert branch.
		if (cursor != null && cursor.moveToFirst())
		{
			int idColumn = cursor.getColumnIndex(Media._ID); 
			int id = cursor.getInt(idColumn);

			// A row with _ID 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
			rc = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if (file.exists())
		{
			ContentValues values = new ContentValues();
			values.put(Media.DATA, path);

			rc = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		}

		// The cursor is closed whichever branch ran, including the insert branch.
		if (cursor != null)
		{
			cursor.close();
		}

		return rc;
	}

	/**
	 * Maps a grid position to an asset path by prefixing the entry from the photo-files array. An
	 * empty entry yields "". A position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position)
	{
		String[] photos = getResources().getStringArray(R.array.Gallery67406_photo_files);
		
		if (!"".equals(photos[position]))
		{
			return "Gallery67406/gallery_0/" + photos[position];
		}

		return "";
	}

	private void setAsWallpaper(int selectedIndex)
	{
		if (wallpaperEnabled)
		{
			// The direct asset-stream route is taken only below Gingerbread and only when
			// FallbackHelper reports no picker support. Every other case goes through
			// setPictureAs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !FallbackHelper.isPickerSupported())
			{
				// set wallpaper with the asset manager
				String path = getPhotoPath(selectedIndex);
				
				if (path != "")
				{
					try
					{
						// record the pending status
						wallpaperPending = true;

						// load the asset
						InputStream imageStream = getResources().getAssets().open(path);
						
						// set it via the wallpaper manager
			            WallpaperManager.getInstance(this).setStream(imageStream);
			            imageStream.close();

			            getActivityTitleForAnalytics();
						Analytics.logLabeledEvent("Photo", "Set as wallpaper", path);
						Analytics.logEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						// On failure the pending flag is cleared so that no success toast follows,
						// and a failure toast is shown instead.
						wallpaperPending = false;

						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				// use OS wallpaper picker
				setPictureAs(selectedIndex);
			}
		}
	}

	/**
	 * Copies the asset to a file named "wallpaper" in the public Pictures folder, finds or creates
	 * its MediaStore entry, and offers an ACTION_ATTACH_DATA chooser. If no activity can take the
	 * chooser, it either prompts an install or sets the wallpaper directly from the asset.
	 */
	private void setPictureAs(int selectedIndex)
	{
		if (wallpaperEnabled)
		{
			String path = getPhotoPath(selectedIndex);
			
			if (path != "")
			{
				boolean fallback = false;
				final File photoFile;

				// copy the asset to the gallery
				Uri imageUri = copyAssetToGallery(selectedIndex, true);
				photoFile = new File(imageUri.getPath());

				// find the URI to the media copy of the image
				Uri mediaUri = findMediaUri(this, photoFile);

				// A null media URI leaves fallback false, so nothing further happens.
				if (mediaUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The read and write grants let the chosen app open the media URI with the
					// permissions of this app.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					String title = getString(R.string.set_as_chooser_title);
					Intent activityChooser = Intent.createChooser(intent, title);
					// NEW_TASK is added to the chooser intent itself, the intent that
					// startActivity receives.
					activityChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		            getActivityTitleForAnalytics();
					Analytics.logLabeledEvent("Photo", "Set picture as", path);
					Analytics.logEvent("Photo", "Set picture as");
	
					try
					{
						startActivity(activityChooser);
					}
					catch (ActivityNotFoundException e)
					{
						// Thrown when no activity can receive the chooser. This is the only way
						// the fallback below is reached.
						fallback = true;
					}
				}
	
				// FallbackHelper decides between prompting the user to install a handler and
				// setting the wallpaper directly.
				if (fallback)
				{
					// user does not have any Activity installed to set the picture
					if (FallbackHelper.shouldPromptInstall())
					{
						// prompt the user about installing the Activity
						FallbackHelper.promptInstall(this);
					}
					else
					{
						// automatically set the picture as wallpaper
						try
						{
							// Same direct route as setAsWallpaper: the pending flag is set first
							// so that WallpaperChangeReceiver confirms the change.
							try
							{
								// record the pending status
								wallpaperPending = true;

								// load the asset
								InputStream imageStream = getResources().getAssets().open(path);

								// set it via the wallpaper manager
								WallpaperManager.getInstance(this).setStream(imageStream);
								imageStream.close();

								getActivityTitleForAnalytics();
								Analytics.logLabeledEvent("Photo", "Set as wallpaper", path);
								Analytics.logEvent("Photo", "Set as wallpaper");
							}
							catch (IOException e)
							{
								wallpaperPending = false;

								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
						catch (NullPointerException e)
						{
							// give up silently if the wallpaper cannot be set
						}
					}
				}
			}
		}
	}

	private Uri copyAssetToGallery(int selectedIndex, boolean wallpaper)
	{
		Uri rc = null;

		String path = getPhotoPath(selectedIndex);
		
		if (path != "")
		{
			Uri assetUri = Uri.parse(path);
	
			if (assetUri != null)
			{
				String fileName = assetUri.getLastPathSegment();

				File file = null;
				String filePath = null;
				// The extension keeps its dot: "sunset.jpg" gives ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));

				// For wallpapers the base name becomes "wallpaper" and the asset's extension is
				// kept, so "sunset.png" is saved as "wallpaper.png" or a numbered variant.
				if (wallpaper)
				{
					if (fileName == null || "".equals(fileName))
					{
						fileName = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else
				{
					if (fileName == null || "".equals(fileName))
					{
						fileName = "image";
						extension = ".jpg";
					}
				}

				// determine an appropriate directory for saving an image
				File pictureDirectory = null;
				
				// getExternalStoragePublicDirectory exists from Froyo onward. Earlier releases
				// build the Pictures path from the storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Life Quote Wallpapers");
				}
				else
				{
					// build the Pictures path by hand on older devices
					pictureDirectory = new File("" + Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Life Quote Wallpapers");
				}

				// The folder and any missing parents are created on first use.
				if (!pictureDirectory.exists())
				{
					pictureDirectory.mkdirs();
				}

				filePath = pictureDirectory.getAbsolutePath();

				// find an unused file name
				if (filePath != null)
				{
					filePath = uniqueFilePath(filePath, fileName, extension);
				}

				if (filePath != null)
				{
					rc = Uri.parse(filePath);

					if (rc != null)
					{
						// Parsing the URI string and taking getPath turns it back into a plain
						// path for File.
						file = new File(rc.getPath());
					}
				}

				if (file != null)
				{
					try
					{
						// open the asset
						AssetFileDescriptor fd = getResources().getAssets().openFd(path);

						// copy the asset to the file
						copyStream(fd, file);

						// device has now saved an image to the gallery so alert media scanner of file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rc));
					}
					catch (IOException e)
					{
						// A failed copy deletes the partial file and shows the wallpaper-failure
						// toast.
						e.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return rc;
	}

	private static String uniqueFilePath(String basePath, String baseName, String extension)
	{
		String rc = "file://";
		String fileName = baseName + extension;
		File existing = new File(basePath, fileName);

		int index = 0;

		// The pre-increment means the first numbered candidate is 1, never 0.
		while (existing.exists())
		{
			fileName = baseName + ++index + extension;
			existing = new File(basePath, fileName);
		}
		
		rc = rc + basePath + File.separator + fileName;
		return rc;
	}

	/**
	 * Copies the asset in 8 KB chunks until read returns -1. IOExceptions are logged and rethrown,
	 * so copyAssetToGallery can delete the file.
	 */
	private static void copyStream(AssetFileDescriptor fd, File file) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
        try
        {
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            for (int count = inputStream.read(buffer); count != -1; count = inputStream.read(buffer))
            {
            	outputStream.write(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the BufferedOutputStream flushes its last partly filled buffer to the file.
            // Without the close, the tail of the image would be lost.
            try
            {
                if (inputStream != null)
                {
                	inputStream.close();
                }
                if (outputStream != null)
                {
                	outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
	}

	@Override
	protected boolean getHandleCustomWindowColor() 
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent class names come from a string-array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
        return getString(R.string.Gallery67406_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() 
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static helper, passing the fixed key "material".
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	protected void setContentView()
	{
		// Supplies the layout in which onCreate looks up R.id.recycler and R.id.contentAdLayout. A
		// missing recycler view is tolerated there.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Opens the detail activity for the tapped photo and passes its position in the
	 * "index_position" extra.
	 */
	@Override
	public void onSelected(int position)
	{
		// launch detail activity
		Class<?> clazz = null;

		try
		{
			// The detail class is resolved by name at run time. If it is absent,
			// ClassNotFoundException is caught and the tap does nothing.
			clazz = Class.forName("com.mivorio.dev518376.app501477.Gallery67406_Content");

			Intent intent = new Intent(this, clazz);
			// CLEAR_TOP means that if a detail activity is already on the task's stack, the
			// activities above it are finished rather than another copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);	            		
		}
		catch (ClassNotFoundException e)
		{
			// no detail activity available - ignore the selection
		}
	}
}
