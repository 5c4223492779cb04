/*
 * Adapts the import grid's gallery items to the shared grid adapter, which is given the cell view
 * id. For each item it answers three questions: whether the cell is checked, under which key its
 * thumbnail is cached, and which job loads that thumbnail. Every item is cast to MediaItem, so any
 * other element type fails with a ClassCastException.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.content.Context;

import com.jalleria.photo.vault.fotox.pro.photodesk.GridBaseFragment;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import java.util.List;

import app.media.ItemThumbnailSource;
import app.media.ThumbnailLoader;
import app.resources.ViewIds;

/**
 * The cells of the import grid: each gallery item's thumbnail, tinted while it is checked.
 */
public class PhotoAdapter extends GridBaseFragment.GridAdapter {
    public PhotoAdapter(Context context, int layout, List items) {
        super(context, layout, ViewIds.grid_item_view, items);
    }

    @Override
    protected boolean isMarked(Object item) {
        return ((MediaItem) item).isChecked();
    }

    @Override
    protected Object getKey(Object item) {
        // The key is the item's file path, so two items with one path share a thumbnail.
        return ((MediaItem) item).getCacheKey();
    }

    @Override
    protected ThumbnailLoader.ThumbnailSource getJob(Object item) {
        return new ItemThumbnailSource(0, (MediaItem) item);
    }
}
