/*
 * Keeps decoded bitmaps for Volley's ImageLoader, keyed by URL, evicting the least recently used
 * once their total bytes pass the limit.
 */
package se.syvaza.tablebeats2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap cache for Volley's ImageLoader, sized in bytes
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    // Room for three screens of full-screen ARGB bitmaps
    public static int getCacheSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080×1920 screen gives 1080 × 1920 × 4 × 3 = 24,883,200 bytes, since each ARGB pixel
        // takes 4 bytes.
        return metrics.widthPixels * metrics.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counting bytes here makes maxSize a byte limit, matching getCacheSize.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
