package melnobex.lake.wallpapers;

import android.os.Build;

/** Whether this device lets an app set the wallpaper. */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** WallpaperManager came with Android 2.0; older platforms have no way to set it. */
    public static boolean isUnavailable() {
        // ECLAIR is API level 5, so this is true only on levels 1 to 4.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
