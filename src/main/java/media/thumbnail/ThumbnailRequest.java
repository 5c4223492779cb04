package media.thumbnail;

import android.graphics.BitmapFactory;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;

import app.media.ThumbnailLoader;

/**
 * A ThumbnailLoader job for a vault item: its cached thumbnail (cache type 0 for the first store,
 * any other for the second), or, given a width and height, the image decoded through
 * MediaInputStream for a screen of that size.
 */
public class ThumbnailRequest implements ThumbnailLoader.ThumbnailSource {
    private final MediaItem item;
    private final int cacheType;
    private final int width;
    private final int height;

    public ThumbnailRequest(int cacheType, MediaItem item) {
        this.item = item;
        this.cacheType = cacheType;
        this.width = 0;
        this.height = 0;
    }

    public ThumbnailRequest(MediaItem item, int width, int height) {
        this.item = item;
        this.cacheType = 0;
        this.width = width;
        this.height = height;
    }

    @Override
    public Object load(ThumbnailLoader.ThumbnailJob job) {
        if (width == 0) {
            return item.createLoader(cacheType).load(job);
        }
        return job.isCancelled() ? null
                : MediaLoader.decodeThumbnailFile(item.getPath(), new BitmapFactory.Options(), Math.min(width, height));
    }
}
