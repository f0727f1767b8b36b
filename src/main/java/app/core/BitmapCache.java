/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, whose budget and entry
 * sizes are both counted in kilobytes. The put method only fills empty slots, so the first bitmap
 * stored for a key stays until eviction.
 */
package app.core;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.util.HashSet;

public final class BitmapCache {
    public static final LruCache<String, Bitmap> bitmapCache;

    static {
        // The budget is a quarter of the maximum heap in kilobytes; for example, a 256 MB heap
        // gives 262144 / 4 = 65536 KB.
        bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {

            // size of an entry in kilobytes
            @Override
            protected final int sizeOf(final String key, final Bitmap value) {
                final int len = value.getRowBytes();
                // The bitmap's byte size is row bytes times height, shifted right by 10 to get
                // kilobytes; for example, 4000 × 250 = 1000000 bytes gives 976 KB.
                return (len * value.getHeight()) >> 10;
            }
        };
    }

    public static HashSet<String> pendingKeys = new HashSet<>();
    public static HashSet<String> loadedKeys = new HashSet<>();

    public static void put(final String key, final Bitmap value) {
        final Bitmap old = bitmapCache.get(key);
        // A null bitmap is ignored, and an existing entry is never replaced.
        if (old == null && value != null) {
            bitmapCache.put(key, value);
        }
    }

    public static Bitmap get(final String key) {
        return bitmapCache.get(key);
    }
}
