/*
 * For each folder in its own copy of the folder list, MediaLoader loads that folder's media and
 * thumbnails are decoded for the leading items, skipping keys already in the disk store.
 * Cancellation ends the run at the next folder or item check. A pause blocks the thread through
 * the inherited lock before each folder and before each item.
 */
package app.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cache.ThumbnailCache;

/**
 * Caches folder thumbnails from up to the first three media items of each folder, into the cache's
 * second (folder) store rather than the item store.
 */
public class FolderCacheWorker extends ThumbnailWorker {
    private final List folders;
    private ContentResolver resolver;

    public FolderCacheWorker(ContentResolver resolver, ArrayList folders) {
        this.folders = Collections.synchronizedList(new ArrayList());
        this.folders.addAll(folders);
        this.resolver = resolver;
    }

    void cacheThumbnail(MediaItem item) {
        // A null item is skipped here, so a folder list containing null entries does not stop the
        // run.
        if (!this.cancelled && item != null && ThumbnailCache.getInstance().getDisk(item.getCacheKey()) == null) {
            Bitmap bitmap = decodeThumbnail(item);
            if (bitmap != null) {
                ThumbnailCache.getInstance().putDisk(item.getCacheKey(), bitmap);
            }
        }
    }

    @Override
    public void run() {
        // The list is not locked for the loop, unlike CacheWorker; each size and get call is
        // synchronized separately by the synchronized list.
        for (int i = 0; i < this.folders.size(); i++) {
            FolderItem folderItem = (FolderItem) this.folders.get(i);
            if (!this.cancelled) {
                if (this.paused) {
                    awaitResume();
                }
                // The folder's media is queried again for every folder, on this worker thread,
                // through the resolver passed to the constructor.
                ArrayList loadMediaInFolder = MediaLoader.loadMediaInFolder(folderItem.getFolderId(), this.resolver);
                // Only the first three items of each folder are cached.
                for (int i2 = 0; i2 < 3; i2++) {
                    if (this.cancelled) {
                        return;
                    }
                    if (this.paused) {
                        awaitResume();
                    }
                    // The size check comes after the pause wait. For a folder holding one item,
                    // index 0 is cached and the loop breaks at index 1.
                    if (i2 >= loadMediaInFolder.size()) {
                        break;
                    }
                    cacheThumbnail((MediaItem) loadMediaInFolder.get(i2));
                }
            } else {
                return;
            }
        }
    }
}
