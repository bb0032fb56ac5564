// Fills a Robolectric gap: its WallpaperManager shadow names this class of a later Android SDK,
// which android-all 35 lacks. Empty, as nothing here uses it.
package android.app.wallpaper;

/**
 * Must keep this name in android.app.wallpaper for the shadow to find it.
 */
public class WallpaperDescription {
}
