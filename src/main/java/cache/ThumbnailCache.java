package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The one bitmap cache for thumbnails: vault items under their id, gallery items under their path
 * (MediaItem.getCacheKey). Cache type 0 goes to the first store; the second ("disk") store holds
 * the other type, such as the import screen's folder previews. get looks in both.
 */
public class ThumbnailCache {
    private static final ThumbnailCache instance = new ThumbnailCache();
    private final LruCache<Object, Bitmap> memory = newStore();
    private final LruCache<Object, Bitmap> disk = newStore();

    private static LruCache<Object, Bitmap> newStore() {
        // Each store may use an eighth of the heap, counted in bytes.
        return new LruCache<Object, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(Object key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static ThumbnailCache getInstance() {
        return instance;
    }

    public Bitmap get(Object key) {
        Bitmap bitmap = memory.get(key);
        return bitmap != null ? bitmap : disk.get(key);
    }

    public void put(Object key, Bitmap bitmap) {
        memory.put(key, bitmap);
    }

    public Bitmap getDisk(Object key) {
        return disk.get(key);
    }

    public void putDisk(Object key, Bitmap bitmap) {
        disk.put(key, bitmap);
    }

    public void clear() {
        memory.evictAll();
        disk.evictAll();
    }
}
