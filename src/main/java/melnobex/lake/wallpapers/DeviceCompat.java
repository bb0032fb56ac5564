package melnobex.lake.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Device quirks for setting a wallpaper, decided from android.os.Build. Samsung devices ship their
 * own wallpaper picker, which also takes ATTACH_DATA images on Android 2.x.
 */
public final class DeviceCompat {

    private DeviceCompat() {
    }

    /** Whether an image is to be handed on by ATTACH_DATA even where the platform is older than 2.3. */
    public static boolean useAttachDataIntent() {
        // The same test as hasCustomWallpaperPicker: true only where Build.MANUFACTURER is
        // samsung, in any letter case.
        return hasCustomWallpaperPicker();
    }

    public static boolean hasCustomWallpaperPicker() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Opens the device's own picker, through which the user chooses the wallpaper. */
    public static void openCustomWallpaperPicker(Activity activity) {
        // An implicit intent: where no activity handles ACTION_SET_WALLPAPER, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
