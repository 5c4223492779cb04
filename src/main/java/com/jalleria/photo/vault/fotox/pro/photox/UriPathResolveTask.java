/*
 * Resolves one URI to a file path off the main thread and gives the path to a callback, together
 * with the original URI and media type. The background step tries UriPathUtils.getRealPathFromUri
 * first and falls back to resolveFilePath, reporting each miss to ErrorReporter. Because both
 * attempts can fail, the callback may receive a null path.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import callbacks.ErrorReporter;

public class UriPathResolveTask extends AsyncTask<Void, Void, String> {
    private final PathResolveCallback listener;
    private final int mediaType;
    private final Uri uri;

    UriPathResolveTask(PathResolveCallback listener, Uri uri, int mediaType) {
        this.listener = listener;
        this.uri = uri;
        this.mediaType = mediaType;
    }

    /**
     * With no application context, neither strategy is tried and the result is null.
     */
    protected String resolvePath(Void... unused) {
        Context context = VaultApp.getAppContext();
        String path = null;
        if (context != null) {
            path = UriPathUtils.getRealPathFromUri(context, uri, mediaType);
            if (path == null) {
                ErrorReporter.report(new RuntimeException("getRealPathFromURI returned null"));
                // This step runs only when the first strategy, including its cache-copy fallback,
                // gave nothing.
                path = UriPathUtils.resolveFilePath(context.getApplicationContext(), uri);
            }
            if (path == null) {
                ErrorReporter.report(new RuntimeException("alternateFilePathResolve returned null"));
            }
        } else {
            ErrorReporter.report(new NullPointerException("Context is null"));
        }
        return path;
    }

    /**
     * If the listener is null, the resolved path is discarded.
     */
    protected void notifyResult(String path) {
        super.onPostExecute(path);
        if (this.listener != null) {
            this.listener.onPathResolved(path, uri, mediaType);
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        return resolvePath(params);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    public interface PathResolveCallback {
        void onPathResolved(String path, Uri uri, int mediaType);
    }
}
