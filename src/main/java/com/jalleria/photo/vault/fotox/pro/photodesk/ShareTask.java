/*
 * Builds a share Intent for a list of media items on a background thread and hands it to a
 * listener on the main thread. Each item is copied to a cache file by VaultFileUtil and exposed as
 * a content URI through FileProvider. The intent's action and MIME type then depend on how many
 * URIs were made and which media kinds were seen.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.io.File;
import java.util.ArrayList;

import callbacks.ErrorReporter;

public class ShareTask extends AsyncTask {
    private Intent shareIntent;
    private ShareCallback listener;
    private ArrayList mediaItems;

    public interface ShareCallback {
        void onShareIntentReady(Intent intent);
    }

    ShareTask(ShareCallback listener, ArrayList mediaItems) {
        this.listener = listener;
        this.mediaItems = mediaItems;
    }

    protected Void buildShareIntent(Void... voids) {
        ArrayList uris = new ArrayList();
        this.shareIntent = new Intent();
        // Lets the receiving app read the content URIs.
        this.shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        VaultFileUtil.trimCacheIfLarge();
        String mimeType = "image/*";
        boolean hasImage = false;
        boolean hasVideo = false;
        int i = 0;
        if (this.mediaItems != null) {
            while (this.mediaItems.size() > i && uris.size() < 1000) {
                MediaItem mi = (MediaItem) this.mediaItems.get(i);
                int mType = mi.getType();
                // Overwritten for each item, so with a single URI it holds the type of the last
                // item visited.
                mimeType = mType == 0 ? "image/*" : "video/*";
                if (!hasImage) {
                    hasImage = mType == 0;
                }
                if (!hasVideo) {
                    hasVideo = mType != 0;
                }
                VaultApp context = VaultApp.getInstance();
                File source = VaultFileUtil.createCacheFile(mi);
                if (!(context == null || source == null)) {
                    try {
                        uris.add(FileProvider.getUriForFile(context, "com.jalleria.photo.vault.fotox.pro.fileprovider", source));
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
                i++;
            }
        }
        int count = uris.size();
        if (count > 0) {
            if (count > 1) {
                if (hasImage) {
                    mimeType = hasVideo ? "*/*" : "image/*";
                } else {
                    mimeType = "video/*";
                }
                this.shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
                this.shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            } else {
                this.shareIntent.setAction("android.intent.action.SEND");
                this.shareIntent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
            }
            this.shareIntent.setType(mimeType);
        }
        return null;
    }

    /**
     * Passes the intent on even when it carries no URIs.
     */
    protected void deliverResult(Void intent) {
        super.onPostExecute(intent);
        if (this.listener != null) {
            this.listener.onShareIntentReady(this.shareIntent);
        }
    }

    @Override
    protected Object doInBackground(Object[] voids)
    {
        // execute(null, null) on the raw task passes an Object[], which is no Void[].
        return ShareTask .this.buildShareIntent();

    }

    @Override
    protected void onPostExecute(Object o)
    {
        ShareTask .this.deliverResult((Void) o );
    }
}
