/*
 * Adapts one MediaItem and its position to ThumbnailLoader's source interface, so a thumbnail job
 * gets its bitmap from the item's own request.
 */
package app.media;

import android.graphics.Bitmap;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

public class ItemThumbnailSource implements ThumbnailLoader.ThumbnailSource {
    MediaItem item;
    int position;

    public ItemThumbnailSource(int position, MediaItem item) {
        this.item = item;
        this.position = position;
    }

    @Override
    public Bitmap load(ThumbnailLoader.ThumbnailJob job) {
        MediaItem item = this.item;
        // With no item, load returns null and builds no request.
        if (item == null) {
            return null;
        }
        return (Bitmap) item.createRequest(this.position).load(job);
    }
}
