package storage;

import android.content.Context;

import java.io.File;

/**
 * Folders in the app's external cache for temporary copies of media.
 */
public class CacheDirectories {

    /** Decoded copies of vault items for sharing, and copies of content Uris. */
    public static File getCacheDirectory(Context context) {
        return context.getExternalCacheDir();
    }

    /** Files downloaded from links shared to the app. */
    public static File getDownloadDir(Context context) {
        return new File(context.getExternalCacheDir(), "download");
    }
}
