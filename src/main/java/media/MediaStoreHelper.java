package media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

/**
 * Readies the gallery's MediaStore before the import screen opens a folder by its path.
 */
public class MediaStoreHelper {
    /**
     * Has the shared storage scanned, so folders made by other apps are listed.
     */
    public static void prepare(Context context) {
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
    }
}
