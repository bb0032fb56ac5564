/*
 * Runs only on demand and uses the real launch path, so it works whatever the manifest names as
 * launcher. Native graphics mode makes the decor view draw real pixels into the saved PNG.
 */
package melnobex.lake.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the manifest's launcher activity as Android would, waits for the
 * thumbnails, prints what the screen shows and saves target/gallery.png.
 * Run alone with `mvn test -Dtest=StartGallery`; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGallery {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and the next line would
        // then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewGroup grid = activity.findViewById(R.id.recycler);
        GalleryTest.awaitThumbnails(grid);

        StringBuilder thumbnails = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            ImageView thumbnail = cell.findViewById(R.id.thumbnail);
            thumbnails.append(String.format("  thumbnail %d: %s%n", i,
                    thumbnail.getDrawable() == null ? "empty" : "holds its photo"));
        }
        System.out.println("title: " + activity.getTitle());
        System.out.println("thumbnails: " + grid.getChildCount());
        // Columns are taken as the grid width over the step between the first two cells, for
        // example 320 / 80 = 4; this needs at least two cells.
        System.out.println("columns: " + grid.getWidth() / (grid.getChildAt(1).getLeft() - grid.getChildAt(0).getLeft()));
        System.out.println("thumbnail size: " + grid.getChildAt(0).findViewById(R.id.thumbnail).getWidth() + " px");
        System.out.print(thumbnails);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() has already measured.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory; without a target folder the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/gallery.png");
    }
}
