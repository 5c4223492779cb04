/*
 * Turns a list of shared URIs into MediaItem records on a background thread, then hands the list
 * to a callback on the main thread. doInBackground passes control to importUris, which resolves
 * each URI to a file path through UriPathUtils.getPathFromUri and wraps the path. onPostExecute
 * passes control to notifyListener. The results list is filled during the background step and is
 * read only after that step has finished, because AsyncTask runs these two steps in that order.
 * Each URI's media type comes from mediaTypeOf, which a subclass can override.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import java.io.File;
import java.util.ArrayList;

import callbacks.ErrorReporter;
import util.DebugFlags;

public class MediaImportTask extends AsyncTask<Void, Void, Void> {
  private final ImportCallback listener;
  /**
   * Raw list: each element is cast to Uri, so an element of any other type throws
   * ClassCastException during the background step.
   */
  private final ArrayList uris;
  private final int mediaType;
  /**
   * The list itself is given to the callback, so the listener and this task share it.
   */
  private final ArrayList<MediaItem> results = new ArrayList<>();

  MediaImportTask(ImportCallback listener, ArrayList uris, int mediaType) {
    this.listener = listener;
    this.uris = uris;
    this.mediaType = mediaType;
  }

  /**
   * The exception passed to ErrorReporter.report holds no URI; the SDK level and URI appear only
   * in the message passed to ErrorReporter.log.
   */
  private void reportFailure(Uri uri) {
    String errMsg = "handleSendMultipleImages, SDK = " + Build.VERSION.SDK_INT +
        ", URI: " + (uri != null ? uri.toString() : "null");
    ErrorReporter.log(errMsg);
    RuntimeException e = new RuntimeException("Import Exception");
    if (DebugFlags.DEBUG) {
      Log.d(this.getClass().getSimpleName(), errMsg);
    }
    ErrorReporter.report(e);
  }

  protected Void importUris(Void... unused) {
    if (uris == null || uris.isEmpty()) {
      return null;
    }
    for (int i = 0; i < uris.size(); i++) {
      Uri uri = (Uri) uris.get(i);
      // Null URIs, gallery-provider URIs and URIs of no known type are skipped without a
      // failure report.
      int type;
      // The assignment inside the condition runs only after the null and gallery checks pass, so
      // mediaTypeOf never receives null or a gallery URI.
      if (uri != null && !UriPathUtils.isGalleryUri(uri) && (type = mediaTypeOf(uri)) != -1) {
        String path = UriPathUtils.getPathFromUri(uri, type);
        // A URI of a known type that no strategy can resolve is the only case that produces a
        // failure report.
        if (path == null) {
          reportFailure(uri);
        } else {
          MediaItem m = MediaItem.create(new File(path), type);
          if (m != null) {
            m.contentUri = uri;
          }
          results.add(m);
        }
      }
    }
    return null;
  }

  /**
   * 0 image, 1 video or -1 unknown: the task's one type here; MixedMediaImportTask asks each URI.
   */
  int mediaTypeOf(Uri uri) {
    return mediaType;
  }

  protected void notifyListener(Void unused) {
    super.onPostExecute(unused);
    if (listener != null) {
      listener.onImported(results);
    }
  }

  @Override
  protected Void doInBackground(Void... params) {
    return importUris(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    notifyListener(result);
  }

  public interface ImportCallback {
    void onImported(ArrayList<MediaItem> mediaItems);
  }
}
