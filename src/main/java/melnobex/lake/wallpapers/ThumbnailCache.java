package melnobex.lake.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** One per app: the app's thumbnails by asset path, kept in memory and loaded in the background when missing. */
public final class ThumbnailCache {

    private static ThumbnailCache instance;

    private final LruCache<String, BitmapDrawable> thumbnails;

    private ThumbnailCache() {
        // an eighth of the memory the app may use, counted in kilobytes
        int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // Counted in kilobytes on both sides: a 64 MB limit allows 8192 KB, about 17 thumbnails of
        // 400 x 300 at 4 bytes a pixel (468 KB each).
        thumbnails = new LruCache<String, BitmapDrawable>(kilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Integer division, so a bitmap under 1 KB counts as 0 and never pushes others
                // out.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so that threads asking at the same time still share one cache; the context is
     * not kept.
     */
    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /** The cached thumbnail, or null after starting the task that loads it. */
    public BitmapDrawable getThumbnail(String assetPath, ThumbnailLoadTask task) {
        BitmapDrawable thumbnail = thumbnails.get(assetPath);
        if (thumbnail == null) {
            // Every miss starts the given task, so a photo missed twice before its load ends is
            // decoded twice; an AsyncTask runs once and throws if executed again.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return thumbnail;
    }

    void put(String assetPath, BitmapDrawable thumbnail) {
        thumbnails.put(assetPath, thumbnail);
    }
}
