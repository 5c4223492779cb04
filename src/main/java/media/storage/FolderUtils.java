/*
 * Builds the vault folder path under the configured storage location and creates that directory
 * when it is missing. On API 29 and above it reads the newer storage-location setting; older
 * versions read the legacy one.
 */
package media.storage;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import java.io.File;

import callbacks.ErrorReporter;

public abstract class FolderUtils {

    public static String getDefaultFolder(Context ctx) {

        String defPath;

        if (Build.VERSION.SDK_INT >= 29) {
            defPath = AppPreferences.getInstanceWithContext(ctx).getDefaultStorageLocationNew() + "/.FotoX/";
        } else {
            defPath = AppPreferences.getInstanceWithContext(ctx).getDefaultStorageLocation() + "/.FotoX/";
        }

        File file;
        try {
            file = new File(defPath);
            if (file.exists()) {
                return defPath;
            }
        } catch (Exception e) {
            // If building the File throws, the error is logged and reported, and the path is
            // returned without trying to create it.
            Log.e("PhotoDeskUtils2", "getDefaultFolder err", e);
            ErrorReporter.report(e);
            return defPath;
        }

        try {
            file.mkdirs();
        } catch (Exception e) {

        }
        // The path is returned whether or not mkdirs succeeded.
        return defPath;
    }

}
