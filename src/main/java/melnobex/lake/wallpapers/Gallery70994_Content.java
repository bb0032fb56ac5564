/*
 * Shows one gallery photo. It reads the position extra from the launching intent, finds that file
 * name in the photo-file array, and decodes the asset into the photo view. It reports the classes
 * in activity_000_classes as its parents for Up.
 */
package melnobex.lake.wallpapers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the gallery's photo at the position given as the extra "index_position". */
public class Gallery70994_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls setContentView() first, so R.id.photo exists for findViewById
        // below.
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, the first photo; an index past the array's end throws.
        final int index = getIntent().getIntExtra("index_position", 0);
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery70994_photo_files);
        try (InputStream in = getAssets().open("Gallery70994/gallery_518793_182190_70994/" + photoFiles[index])) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // On a failed open or read, the trace is printed and the view stays without a bitmap.
            e.printStackTrace();
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
