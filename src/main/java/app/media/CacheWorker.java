/*
 * Background thread that walks its own copy of a media list and decodes a thumbnail for each item
 * whose key is not yet in the shared item cache. Between items it stops once cancelled and blocks
 * while paused, using the flags and lock it inherits from ThumbnailWorker.
 */
package app.media;

import android.graphics.Bitmap;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cache.ThumbnailCache;

public class CacheWorker extends ThumbnailWorker {
    private final List items;

    public CacheWorker(ArrayList items) {
        // Copying into a new synchronized list means later changes to the caller's list do not
        // change what this worker walks.
        this.items = Collections.synchronizedList(new ArrayList());
        this.items.addAll(items);
    }

    void cacheThumbnail(MediaItem item) {
        if (!this.cancelled && ThumbnailCache.getInstance().get(item.getCacheKey()) == null) {
            Bitmap bitmap = decodeThumbnail(item);
            if (bitmap != null) {
                // A null decode is not stored, so that item is decoded again by the next worker
                // that reaches it.
                ThumbnailCache.getInstance().put(item.getCacheKey(), bitmap);
            }
        }
    }

    @Override
    public void run() {
        List list = this.items;
        if (list != null) {
            // The list's monitor is held for the whole walk, including while the thread waits out
            // a pause.
            synchronized (list) {
                for (int i = 0; i < this.items.size(); i++) {
                    if (this.cancelled) {
                        break;
                    } else if (this.paused) {
                        awaitResume();
                    }
                    cacheThumbnail((MediaItem) this.items.get(i));
                }
            }
        }
    }
}
