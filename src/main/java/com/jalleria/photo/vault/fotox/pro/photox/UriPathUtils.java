/*
 * Static helpers that turn content, file and document URIs into absolute paths and sort them into
 * image or video. getRealPathFromUri queries the DATA column, then falls back to the path of a
 * file URI or to a copy of the content in the cache. resolveFilePath first rewrites
 * DocumentsContract URIs and then runs a similar query. getPathFromUri chains these two methods.
 * Every path read from a provider or a file URI passes through pathOutsideAppData before it is
 * returned. Failures are reported to ErrorReporter and returned as null instead of being thrown.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import callbacks.ErrorReporter;
import storage.CacheDirectories;

abstract class UriPathUtils {

  /**
   * Shared 1 MiB copy buffer; copyStream is called only from the synchronized copyToCacheFile, so
   * two copies never write into it at once.
   */
  private static final byte[] buffer = new byte[1024 * 1024];

  /**
   * Returns null for a null URI, for a scheme other than content or file, when no row is found, or
   * on any exception.
   */
  static String resolveFilePath(Context context, Uri uri) {
    if (uri == null) {
      return null;
    }
    String selection = null;
    String[] selectionArgs = null;
    try {
      final int currentVersion = Build.VERSION.SDK_INT;

      if (uri.getAuthority() != null
          && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
        // Only at Q and below. A docId of "primary:DCIM/a.jpg" gives external storage dir +
        // "/DCIM/a.jpg". Any volume other than primary yields null.
        if (currentVersion <= Build.VERSION_CODES.Q && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
          // ExternalStorageProvider
          final String docId = DocumentsContract.getDocumentId(uri);
          // A document id without a colon makes split[1] throw; the outer catch reports it and
          // returns null.
          final String[] split = docId.split(":");
          if (!"primary".equalsIgnoreCase(split[0])) {
            return null;
          }
          return pathOutsideAppData(context, Environment.getExternalStorageDirectory() + "/" + split[1]);
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
          // DownloadsProvider
          final String id = DocumentsContract.getDocumentId(uri);
          try {
            uri = ContentUris.withAppendedId(
                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
          } catch (NumberFormatException e) {
            ErrorReporter.report(e);
            return null;
          }
        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
          // MediaProvider
          try {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            Uri contentUri = uri;
            if ("image".equals(type)) {
              contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            uri = contentUri;
            // For example, "image:17" queries the Images table with _id=17.
            selectionArgs = new String[]{split[1]};
            selection = "_id=?";
          } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
          }
        }
      }
      if ("content".equalsIgnoreCase(uri.getScheme())) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
          cursor = context.getContentResolver()
              .query(uri, projection, selection, selectionArgs, null);
          if (cursor != null) {
            // If the DATA column is absent this throws; the inner catch reports it and the method
            // falls through to null.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
              return pathOutsideAppData(context, cursor.getString(column_index));
            }
          }
        } catch (Exception e) {
          ErrorReporter.report(e);
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      } else if ("file".equalsIgnoreCase(uri.getScheme())) {
        return pathOutsideAppData(context, uri.getPath());
      }
    } catch (Exception e) {
      ErrorReporter.report(e);
      return null;
    }
    return null;
  }

  /**
   * Both paths are made canonical first, so ".." segments and symlinks cannot disguise a path
   * inside the data directory. The added separator keeps a sibling directory whose name merely
   * begins with the data directory's name from being rejected.
   */
  private static String pathOutsideAppData(Context context, String path) {
    if (path == null) {
      return null;
    }
    try {
      String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
      String canonical = new File(path).getCanonicalPath();
      if (canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)) {
        ErrorReporter.report(new SecurityException("Path is inside the app data directory"));
        return null;
      }
    } catch (Exception e) {
      ErrorReporter.report(e);
      return null;
    }
    return path;
  }

  private static void copyStream(InputStream is, OutputStream os) throws IOException {
    int length;
    // Writes exactly as many bytes as each read returned, until read signals end of stream with
    // -1.
    while ((length = is.read(buffer)) != -1) {
      os.write(buffer, 0, length);
    }
  }

  private static synchronized String copyToCacheFile(Context context, Uri contentUri,
                                                     int mediaType) {
    // The name is "ContentFile" plus a number from 1 to 1000000, with ".jpg" for mediaType 0 and
    // ".mp4" for any other value, so both 1 and -1 get ".mp4".
    String name = "ContentFile" + (new Random().nextInt(1000000) + 1);
    name += (mediaType == 0) ? ".jpg" : ".mp4";
    File root;
    try {
      root = CacheDirectories.getCacheDirectory(context);
    } catch (Exception e) {
      ErrorReporter.report(e);
      return null;
    }
    if (root == null) {
      ErrorReporter.report(new NullPointerException("getExternalCacheDir() is null"));
      return null;
    }
    if (!root.exists()) {
      root.mkdirs();
    }
    File file = new File(root, name);

    // Try-with-resources closes both streams whether the copy succeeds, returns early or throws.
    try (InputStream inputStream = context.getApplicationContext().getContentResolver()
             .openInputStream(contentUri);
         FileOutputStream outputStream = new FileOutputStream(file)) {
      if (inputStream != null) {
        copyStream(inputStream, outputStream);
        return file.getAbsolutePath();
      }
      ErrorReporter.report(new NullPointerException("InputStream is null"));
      return null;
    } catch (Exception e) {
      Log.e("ShareReceiverUtils", "getContentImagePath err", e);
      ErrorReporter.report(e);
      return null;
    }
  }

  /**
   * Scans from the end for the last dot but never checks index 0, so "clip.v2.mp4" gives "mp4",
   * while ".nomedia" and "README" give "".
   */
  private static String getFileExtension(String fileName) {
    String extension = null;
    char[] chars = fileName.toCharArray();
    for (int i = chars.length - 1; i > 0; i--) {
      if (chars[i] == '.') {
        extension = fileName.substring(i + 1, fileName.length());
        break;
      }
    }
    return extension != null ? extension : "";
  }

  //can return null
  private static String getMimeType(Context context, Uri uri) {
    String mimeType = null;
    if (uri != null && uri.getScheme() != null) {
      if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
        ContentResolver contentResolver = context.getContentResolver();
        mimeType = contentResolver.getType(uri);
      } else {
        String fileExtension = MimeTypeMap
            .getFileExtensionFromUrl(uri.toString());
        if (TextUtils.isEmpty(fileExtension)) {
          fileExtension = getFileExtension(new File(uri.getPath()).getName());
        }
        if (!TextUtils.isEmpty(fileExtension)) {
          // The extension is lowercased so that "JPG" looks up the same entry as "jpg".
          mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
              fileExtension.toLowerCase());
        }
      }
    }
    return mimeType;
  }

  static String getRealPathFromUri(Context context, Uri contentUri, int mediaType) {
    if (contentUri != null) {
      Cursor cursor = null;
      String path = null;
      try {
        String[] proj = {MediaStore.Images.Media.DATA};
        cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          // Unlike getColumnIndexOrThrow in resolveFilePath, a missing column here gives -1 rather
          // than an exception.
          int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
          if (column_index != -1) {
            path = pathOutsideAppData(context, cursor.getString(column_index));
          }
        }
      } catch (Exception e) {
        Log.e("ShareReceiverUtils", "getRealPathFromURI err", e);
        ErrorReporter.report(e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      if (path == null) {
        String uriString = contentUri.toString();
        if (uriString != null && uriString.startsWith("file://")) {
          return pathOutsideAppData(context, contentUri.getPath());
        } else if (uriString != null && uriString.startsWith("content://")) {
          return copyToCacheFile(context, contentUri, mediaType);
        }
      }
      return path;
    }
    ErrorReporter.report(new RuntimeException("contentUri is null"));
    return null;
  }

  /**
   * A plain string prefix test on the authority; a null URI throws, so callers must check for null
   * first.
   */
  static boolean isGalleryUri(Uri contentUri) {
    return contentUri.toString().startsWith("content://com.android.gallery3d")
        || contentUri.toString().startsWith("content://com.google.android.gallery3d");
  }

  /**
   * Same two-step chain as UriPathResolveTask, but it runs on the calling thread and returns the
   * path directly.
   */
  static String getPathFromUri(Uri contentUri, int mediaType) {
    Context appCtx = VaultApp.getAppContext();
    if (appCtx != null) {
      String path = UriPathUtils.getRealPathFromUri(appCtx, contentUri, mediaType);
      if (path == null) {
        ErrorReporter.report(new RuntimeException("getRealPathFromURI returned null"));
        path = resolveFilePath(appCtx.getApplicationContext(), contentUri);
      }
      if (path == null) {
        ErrorReporter.report(new RuntimeException("alternateFilePathResolve returned null"));
      }
      return path;
    } else {
      ErrorReporter.report(new NullPointerException("Context is null"));
      return null;
    }
  }

  /**
   * For example, "image/png" gives 0, "video/mp4" gives 1, and "audio/mpeg", an empty type or a
   * null type gives -1.
   */
  static int getMediaType(Context context, Uri uri) {
    int mediaType = -1;
    String type = getMimeType(context, uri);
    if (!TextUtils.isEmpty(type)) {
      if (type.startsWith("image/")) {
        mediaType = 0;
      } else if (type.startsWith("video/")) {
        mediaType = 1;
      }
    }
    return mediaType;
  }
}
