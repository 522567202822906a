/*
 * Host fix: Robolectric's WallpaperManager shadow names this class, which SDK 35 lacks; an empty
 * class lets WallpaperManager load.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
