/*
 * Robolectric tests of the gallery screen: the thumbnail grid's layout and scaled thumbnails, the
 * tap that opens a photo with Up leading back, and sharing an asset through FileAssetProvider. Its
 * static helpers are also used by WallpaperTest and StartGallery. awaitThumbnails drives the main
 * looper until the thumbnails load, longPressAndChoose picks a context-menu item, and photo with
 * centreColour compares a shown bitmap with its asset by one pixel.
 */
package melnobex.lake.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Asset folder of the photos; file names from Gallery70994_photo_files are appended to it.
     */
    static final String PHOTOS = "Gallery70994/gallery_518793_182190_70994/";

    /** Runs the main looper until every thumbnail in the grid holds a drawable, for at most 10 s. */
    static void awaitThumbnails(ViewGroup grid) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // i advances only once cell i holds a drawable, so the loop ends when every cell is filled
        // or the time is up; a timeout ends silently and leaves later assertions to fail.
        for (int i = 0; i < grid.getChildCount() && System.currentTimeMillis() < end; ) {
            // Idling runs the main-looper work that background loads post, such as
            // ThumbnailLoadTask.onPostExecute setting the drawable.
            shadowOf(Looper.getMainLooper()).idle();
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                i++;
            } else {
                // Sleeping gives the background decodes time before the next check.
                Thread.sleep(10);
            }
        }
    }

    /** Long-presses the photo at the position and picks the context menu's item at menuIndex. */
    static void longPressAndChoose(Gallery70994 gallery, int position, int menuIndex) {
        ViewGroup grid = gallery.findViewById(R.id.recycler);
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(grid.getChildAt(position).performLongClick());
        // The context menu is taken to be the latest dialog shown, an AlertDialog titled Photo.
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Photo", menu.getTitle());
        menu.clickOnItem(menuIndex);
        // Runs the work the chosen item posted, so callers can check its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap photo(int index) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String file = app.getResources().getStringArray(R.array.Gallery70994_photo_files)[index];
        try (InputStream in = app.getAssets().open(PHOTOS + file)) {
            // Full-size decode of the asset, the reference for scaled or displayed copies.
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * A single centre pixel lets bitmaps decoded at different scales be compared.
     */
    static int centreColour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void opensGridOfThumbnails() throws Exception {
        Gallery70994 gallery = Robolectric.buildActivity(Gallery70994.class).setup().get();
        assertEquals("Lake Wallpapers", gallery.getTitle());
        // Up is off because none of the gallery's parent classes loads as a class other than the
        // gallery itself.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ViewGroup grid = gallery.findViewById(R.id.recycler);
        awaitThumbnails(grid);
        // 320 px wide: a third of it is 106 px, 3.02 columns rounded up to 4 of 80 px, 2 px apart
        assertEquals(5, grid.getChildCount());
        View first = grid.getChildAt(0);
        assertEquals(2, first.getLeft());
        // Neighbouring columns start 80 px apart, so the 320 px width holds 4 columns.
        assertEquals(82, grid.getChildAt(1).getLeft());
        // Cell 3 shares the first row's top, so cells 0 to 3 fill row one and cell 4 wraps to the
        // first column.
        assertEquals(first.getTop(), grid.getChildAt(3).getTop());
        assertEquals(first.getLeft(), grid.getChildAt(4).getLeft());
        for (int i = 0; i < 5; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // This layout width is the target size that ThumbnailLoadTask reads before layout.
            assertEquals(80, thumbnail.getLayoutParams().width);
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // The decode halves while the shorter side stays at least 80 px, so that side ends
            // between 80 and 159 px; here the width comes out at 120.
            assertEquals(120, bitmap.getWidth());
            assertEquals(centreColour(photo(i)), centreColour(bitmap));
        }
    }

    @Test
    public void tapOpensThePhotoWhoseUpLeadsBack() throws Exception {
        Gallery70994 gallery = Robolectric.buildActivity(Gallery70994.class).setup().get();
        ViewGroup grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(2).performClick();

        // The start is only recorded, so the content screen is built below from this same intent.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery70994_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("index_position", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Building from the recorded intent lets the content screen read index_position 2.
        Gallery70994_Content content = Robolectric.buildActivity(Gallery70994_Content.class, intent).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        assertEquals(centreColour(photo(2)), centreColour(((BitmapDrawable) photo.getDrawable()).getBitmap()));

        // The content screen's parent array names a class that loads, so Up is shown.
        assertTrue((content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The home item reaches onOptionsItemSelected, which starts the parent with CLEAR_TOP and
        // finishes this screen.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertEquals(Gallery70994.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void shareHandsOnTheAssetThroughTheProvider() throws Exception {
        Gallery70994 gallery = Robolectric.buildActivity(Gallery70994.class).setup().get();
        // Menu item 1 on photo 1 is Share.
        longPressAndChoose(gallery, 1, 1);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the provider's class name, and the path is the asset path that the
        // provider strips of its slash.
        assertEquals("content://melnobex.lake.wallpapers.provider.FileAssetProvider/" + PHOTOS + "forest_green.jpg",
                stream.toString());
        try (InputStream shared = gallery.getContentResolver().openInputStream(stream);
             InputStream asset = gallery.getAssets().open(PHOTOS + "forest_green.jpg")) {
            // Bytes read through the provider match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }

        // A path naming no asset must fail as FileNotFoundException rather than return an empty
        // stream.
        assertThrows(FileNotFoundException.class, () -> gallery.getContentResolver().openInputStream(
                Uri.parse("content://melnobex.lake.wallpapers.provider.FileAssetProvider/" + PHOTOS + "none.jpg")));
    }
}
