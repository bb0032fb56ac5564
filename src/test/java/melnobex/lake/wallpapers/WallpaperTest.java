/*
 * Robolectric tests of choosing Set wallpaper (context item 0) on a photo. They cover the
 * rationale shown before asking for storage write access, the copy into Pictures/Lake Wallpapers
 * with a Set as chooser once access is granted, and the fallbacks when no app takes ATTACH_DATA. A
 * Samsung build opens the device picker; other builds set the bitmap through WallpaperManager and
 * toast only for the change the app itself started. The scanned helper fakes MediaStore entries,
 * so the chooser's data URI can be checked.
 */
package melnobex.lake.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static melnobex.lake.wallpapers.GalleryTest.PHOTOS;
import static melnobex.lake.wallpapers.GalleryTest.centreColour;
import static melnobex.lake.wallpapers.GalleryTest.longPressAndChoose;
import static melnobex.lake.wallpapers.GalleryTest.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with its own freshly set-up
     * gallery.
     */
    private final Gallery70994 gallery = Robolectric.buildActivity(Gallery70994.class).setup().get();
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Lake Wallpapers");

    /** Enters the file in MediaStore as the media scanner does (Robolectric's provider takes no _data on insert). */
    private Uri scanned(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The insert carries only the display name; the path goes in through the update that
        // follows.
        Uri entry = gallery.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        gallery.getContentResolver().update(entry, values, null, null);
        return entry;
    }

    @Test
    public void afterARefusalExplainsBeforeAsking() {
        // A true rationale flag stands for a permission the user refused before.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        longPressAndChoose(gallery, 0, 0);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the rationale requests nothing.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        // The positive button of the same dialog then requests the permission with request code 2.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void grantedCopiesThePhotoAndOffersItToSetAs() throws Exception {
        // Photo 2 is sunset_orange.jpg, which the copy is compared against below.
        longPressAndChoose(gallery, 2, 0);
        // Without the permission, choosing Set wallpaper first asks for it with code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).clearNextStartedActivities();
        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        gallery.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied result and an empty result, as from a cancelled request, both start nothing.
        gallery.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());

        File earlier = new File(folder, "wallpaper.jpg");
        folder.mkdirs();
        // A one-byte wallpaper.jpg already exists, so the copy must not overwrite it and goes to
        // wallpaper1.jpg instead.
        Files.write(earlier.toPath(), new byte[] {1});
        // Registering wallpaper1.jpg in advance gives the entry URI that the chooser must carry as
        // its data.
        Uri entry = scanned(new File(folder, "wallpaper1.jpg"));
        // Granting on the application too makes any permission check agree with the granted result
        // passed next.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});

        assertArrayEquals(new byte[] {1}, Files.readAllBytes(earlier.toPath()));
        try (InputStream asset = gallery.getAssets().open(PHOTOS + "sunset_orange.jpg")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        }
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The image reaches the Set as chooser by its MediaStore URI, not by a file path.
        assertEquals(entry, attach.getData());
    }

    @Test
    public void whereNoAppTakesTheImageOpensTheDevicePickerOrSetsItDirectly() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With activity checks on, starting an intent that no activity resolves throws, which
        // simulates no app taking ATTACH_DATA.
        shadowOf(gallery.getApplication()).checkActivities(true);
        // Entries for both names exist, so whichever file the copy lands in has a MediaStore
        // entry.
        scanned(new File(folder, "wallpaper.jpg"));
        scanned(new File(folder, "wallpaper1.jpg"));

        // a device with its own picker: the user sets the wallpaper there
        ShadowBuild.setManufacturer("samsung");
        ComponentName picker = new ComponentName("com.example.picker", "Picker");
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(gallery.getPackageManager()).addActivityIfNotPresent(picker);
        // The picker is registered for SET_WALLPAPER with the default category, so starting that
        // intent resolves under the activity checks.
        shadowOf(gallery.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        longPressAndChoose(gallery, 4, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(gallery);
        // On the picker path the app sets no bitmap itself; the picker would.
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The change broadcast after the picker path shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        ShadowBuild.setManufacturer("other");
        longPressAndChoose(gallery, 3, 0);
        // On another make, photo 3 is set directly through WallpaperManager.
        assertEquals(centreColour(photo(3)),
                centreColour(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        // No toast appears until the change broadcast arrives.
        assertEquals(0, ShadowToast.shownToastCount());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast for the app's own change shows the success toast.
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // a later change that the app did not start shows nothing
        ShadowToast.reset();
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
