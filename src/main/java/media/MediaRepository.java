package media;

import java.util.ArrayList;

import media.thumbnail.MediaLoader;

/**
 * The media of the vault folder that is open: one list, refilled when a folder's grid loads, that
 * the grid's adapter and the viewer read.
 */
public class MediaRepository {
    private static final MediaRepository instance = new MediaRepository();
    private final ArrayList items = new ArrayList();

    public static MediaRepository getInstance() {
        return instance;
    }

    public ArrayList getItems() {
        return items;
    }

    public static ArrayList getFolderMedia(String folderName) {
        return MediaLoader.getMediaItems(folderName);
    }
}
