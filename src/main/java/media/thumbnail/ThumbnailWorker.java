package media.thumbnail;

import android.app.Activity;
import android.content.ContentResolver;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;

import java.util.ArrayList;

/**
 * Warms ThumbnailCache with the thumbnails of the first three items of every vault folder, in the
 * background, the vault twin of app.media.FolderCacheWorker. Registered in WorkerRegistry, it
 * pauses while thumbnails on screen load; cancel stops it between items.
 */
public class ThumbnailWorker extends app.media.ThumbnailWorker {
    private final ArrayList folders;

    public ThumbnailWorker(Activity activity, ContentResolver resolver, ArrayList folders) {
        this.folders = new ArrayList(folders);
    }

    @Override
    public void run() {
        for (Object folder : folders) {
            ArrayList items = MediaLoader.getMediaItems(((FolderItem) folder).getName());
            for (int i = 0; i < 3 && i < items.size(); i++) {
                if (cancelled) {
                    return;
                }
                if (paused) {
                    awaitResume();
                }
                ((MediaItem) items.get(i)).createLoader(0).load(() -> cancelled);
            }
        }
    }
}
