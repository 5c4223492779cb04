/*
 * Static helpers for vault media files. They hold storage paths and hand a file to other apps
 * through a file-provider content URI. Attaching an image needs the file to exist and always goes
 * through a chooser. Opening a video tries a direct viewer first and uses a chooser only when none
 * is found.
 */
package media.storage;

import app.resources.StringIds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import java.io.File;

import util.FileProviderHelper;

public abstract class MediaFileUtils {

    /**
     * These constants are computed once, when the class first loads. The legacy path uses the
     * older storage setting and folderPath uses the newer one.
     */
    public static final  String legacyFolderPath = AppPreferences.getInstance().getDefaultStorageLocation() + "/.FotoX/";
    public static final  String folderPath = AppPreferences.getInstance().getDefaultStorageLocationNew() + "/.FotoX/";
    public static final String folderUri = "file://" + AppPreferences.getInstance().getDefaultStorageLocation();

    /**
     * The vault root, read from the storage-location settings at each call (not from the fields
     * above), the same root FolderUtils gives.
     */
    public static String getDefaultFolder() {
        return FolderUtils.getDefaultFolder(VaultApp.getAppContext());
    }

    public static void attachImage(Context cntx, String filePath) {
        Intent intent;
        File file = new File(filePath);
        if (file.exists()) {
            intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(FileProviderHelper.getUriForFile(VaultApp.getAppContext(),
                    "com.jalleria.photo.vault.fotox.pro.fileprovider", file), "image/jpg");
            // The read grant lets the receiving app open the content URI. The MIME type is also
            // copied into a "mimeType" extra.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("mimeType", intent.getType());

            Intent chooser = Intent.createChooser(intent, cntx.getString(StringIds.app_coreao));
            cntx.startActivity(chooser);
        }
    }

    public static void openVideo(Context cntx, String filePath) {

        File file = new File(filePath);

        Intent share = new Intent(Intent.ACTION_VIEW);

        Uri photoURI = FileProviderHelper.getUriForFile(VaultApp.getAppContext(),
                "com.jalleria.photo.vault.fotox.pro.fileprovider",
                file);

        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Nothing is launched when no URI comes back. Unlike attachImage, this method never checks
        // whether the file exists.
        if (photoURI != null) {

            share.setDataAndType(photoURI, "video/*");

            try {
                cntx.startActivity(share);
            } catch (ActivityNotFoundException ex) {
                // No direct handler: fall back to a chooser
                Intent chooser = Intent.createChooser(share, "");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cntx.startActivity(chooser);
            }
        }

    }

}
