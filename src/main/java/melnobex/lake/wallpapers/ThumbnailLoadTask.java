package melnobex.lake.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset, scaled down to about the size of its view, into the thumbnail cache, and shows
 * it in the view unless the view was bound to another photo in the meantime.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;
    private final ThumbnailCache cache;
    private final int size;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        cache = ThumbnailCache.getInstance(imageView.getContext());
        // the holder sets the thumbnail's size before the view is laid out
        size = Math.max(imageView.getLayoutParams().width, 1);
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight and allocates no bitmap.
            options.inJustDecodeBounds = true;
            decode(options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample while the shorter side still reaches size at the next one: 480 x
            // 360 for size 80 goes 2, 4 (90 ≥ 80), stops before 8 (45 < 80), giving 120 x 90.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            // Opens the asset again, since the bounds pass has used up the first stream.
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable thumbnail = new BitmapDrawable(imageView.getResources(), bitmap);
            // Cached from the worker thread even where the view has since moved on, so the next
            // bind finds it.
            cache.put(assetPath, thumbnail);
            return thumbnail;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = imageView.getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable thumbnail) {
        // The tag names the asset the view is now bound to; a recycled view keeps its newer photo,
        // and a failed decode leaves the view as it was.
        if (thumbnail != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(thumbnail);
        }
    }
}
