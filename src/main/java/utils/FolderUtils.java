package utils;

import android.app.Activity;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.PhotoDeskImportActivity;

import java.io.File;

/**
 * MediaStore bucket ids of gallery folders, and the folder menu of the import screen.
 */
public class FolderUtils {
    /**
     * The bucket id of a folder, as MediaStore computes it: the hash of its lower-cased path.
     */
    public static String getPath(File folder) {
        return String.valueOf(getBucketId(folder.getAbsolutePath()));
    }

    public static int getBucketId(String path) {
        return path.toLowerCase().hashCode();
    }

    /**
     * Back to the list of folders.
     */
    public static void openFolderMenu(Activity activity) {
        if (activity instanceof PhotoDeskImportActivity && ((PhotoDeskImportActivity) activity).getFolderFragment() != null) {
            ((PhotoDeskImportActivity) activity).getFolderFragment().collapse();
        }
    }
}
