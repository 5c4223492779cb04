package com.jalleria.photo.vault.fotox.pro.photox;

import android.net.Uri;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import java.util.ArrayList;

/**
 * Imports shared URIs of mixed types: each URI is an image or a video by its MIME type, and one
 * that is neither is skipped.
 */
public class MixedMediaImportTask extends MediaImportTask {

    MixedMediaImportTask(MixedImportCallback listener, ArrayList uris) {
        super(listener::onMixedPathListResolved, uris, -1);
    }

    @Override
    int mediaTypeOf(Uri uri) {
        return UriPathUtils.getMediaType(VaultApp.getAppContext(), uri);
    }

    public interface MixedImportCallback {
        void onMixedPathListResolved(ArrayList<MediaItem> items);
    }
}
