package com.jalleria.photo.vault.fotox.pro.photox;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the photos picked in the system photo picker (images only) into import items off the main
 * thread and hands them to the listener's onMediaSelected.
 */
public class MediaListLoader extends MediaImportTask {

    public MediaListLoader(Listener listener, List uris) {
        super(listener::onMediaSelected, new ArrayList(uris), 0);
    }

    public interface Listener {
        void onMediaListChanged(List mediaItems);

        void onMediaListLoaded(List mediaItems);

        void onMediaSelected(ArrayList itemsList);
    }
}
