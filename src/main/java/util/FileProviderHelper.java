package util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import callbacks.ErrorReporter;

/**
 * Gives the FileProvider URI of a file, or null when the provider does not cover it.
 */
public class FileProviderHelper {
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(e);
            return null;
        }
    }
}
