package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's WallpaperManager shadow names in
 * its signatures: without it WallpaperManager can't load on Android 15. Nothing calls it.
 */
public final class WallpaperDescription {
}
