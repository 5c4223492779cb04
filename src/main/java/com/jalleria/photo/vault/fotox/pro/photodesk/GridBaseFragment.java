/*
 * Keeps the folder's media in MediaRepository's shared list, which loadItems refills in place, and
 * keeps each item's selection on the MediaItem itself, so selection methods walk the adapter's
 * items instead of a separate set. Opening a selection calls enterSelectionMode, which passes
 * false to the folder pane's setOverlayVisible, and clearSelection passes true again only if a
 * selection was open. GridAdapter binds each cell from ThumbnailCache and, on a miss, submits a
 * load whose result is posted to the main thread and dropped if the cell has been rebound
 * meanwhile.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridContentItemView2;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.util.ArrayList;
import java.util.List;

import app.media.LoadFuture;
import app.media.ThumbnailCallback;
import app.media.ThumbnailLoader;
import app.resources.ViewIds;
import cache.ThumbnailCache;
import media.MediaRepository;
import media.thumbnail.MediaLoader;
import media.thumbnail.ThumbnailRequest;
import model.MediaEntry;

/**
 * Base of the pane that shows one vault folder's media as a grid: the folder comes in the
 * "folder" argument, its media are read into the MediaRepository, and an image opens in the
 * full-screen viewer. Its selection uses toolbar 1 for one item and 2 for several, and greys the
 * folder pane meanwhile.
 */
public abstract class GridBaseFragment extends BaseGestureFragment<MediaItem> implements View.OnClickListener {
    /**
     * The main screen marks a back press here while viewType is 1.
     */
    public static int viewType;
    public static boolean backPressed;
    protected FolderItem folder;
    private int columnCount;

    public GridBaseFragment() {
        selectionToolbar = 1;
    }

    /**
     * The result is always a GridContentFragment; position and folder go into the arguments
     * bundle, which the fragment framework keeps when it recreates the fragment.
     */
    public static GridBaseFragment createDetail(int position, FolderItem folder) {
        GridBaseFragment fragment = new GridContentFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears and refills the repository's list rather than replacing it, so anything holding that
     * list, such as the viewer which copies it when it opens, sees this folder's media.
     * MediaLoader finds the folder by its name. folder must be set: reloadContent checks that, a
     * direct call does not.
     */
    public void loadItems() {
        ArrayList items = MediaRepository.getInstance().getItems();
        items.clear();
        items.addAll(MediaLoader.getMediaItems(folder.getName()));
    }

    /**
     * Reads the folder again; the fresh entries carry no selection, so the selection ends.
     */
    public void reloadContent() {
        // No folder has arrived yet, so there is nothing to read.
        if (folder == null) {
            return;
        }
        if (selectionMode) {
            exitSelectionMode();
        }
        loadItems();
        notifyDataChanged();
    }

    public void refreshContent() {
        reloadContent();
    }

    public void resetSelection() {
        clearSelection();
    }

    public void hideSelectionBar() {
        exitSelectionMode();
    }

    public void prepareSelectionMode() {
        clearSelection();
    }

    public void rebuildOptionsMenu() {
        refreshSelection();
    }

    public void refreshItems() {
        notifyDataChanged();
    }

    /**
     * Scans every adapter position and keeps the items flagged selected, in grid order, skipping
     * null entries; getSelectedCount calls this too, so each count costs a full pass over the
     * grid.
     */
    public ArrayList<MediaEntry> getSelectedItems() {
        ArrayList<MediaEntry> selected = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            MediaItem item = (MediaItem) adapter.getItem(i);
            if (item != null && item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    /**
     * Unselects every item; a selection that was open ends and the folder pane takes clicks again.
     */
    @Override
    public void clearSelection() {
        for (int i = 0; i < getCount(); i++) {
            MediaItem item = (MediaItem) adapter.getItem(i);
            if (item != null) {
                item.setSelected(false);
            }
        }
        if (selectionMode) {
            selectionMode = false;
            setFolderPaneEnabled(true);
        }
        // The grid is redrawn in every case, so the removed tints disappear even when no selection
        // was open.
        notifyDataChanged();
    }

    @Override
    public void enterSelectionMode() {
        // The base class opens the selection first, then the folder pane is sent false through
        // setFolderPaneEnabled.
        super.enterSelectionMode();
        setFolderPaneEnabled(false);
    }

    /**
     * Passes enabled straight to the folder pane's setOverlayVisible; nothing happens when
     * getOptionsFragment returns null.
     */
    private void setFolderPaneEnabled(boolean enabled) {
        FolderFragment folders = getOptionsFragment();
        if (folders != null) {
            folders.setOverlayVisible(enabled);
        }
    }

    /**
     * Here visible means the pane takes input, so true sets the overlay to GONE and false shows
     * it. The overlay is looked up by the selectionOverlay id, made and stretched over the whole
     * root if absent, and without a root view only the base class is told.
     */
    @Override
    public void setOverlayVisible(boolean visible) {
        if (rootView != null) {
            View overlay = rootView.findViewById(ViewIds.selectionOverlay);
            if (overlay == null) {
                overlay = createOverlay(rootView);
                rootView.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            overlay.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        super.setOverlayVisible(visible);
    }

    /**
     * Taps wait while a file operation runs on this folder's items.
     */
    public boolean isTaskRunning() {
        // Any unfinished task counts, one still PENDING included; a task that has FINISHED does
        // not, and neither does a null one.
        MediaActionHandler.OperationTask task = MediaActionHandler.getCurrentTask();
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * A long press during a fling is not taken.
     */
    public boolean isBusy() {
        return tracking;
    }

    public boolean interceptItemClick(MediaItem item) {
        return false;
    }

    /**
     * The viewer shown here builds its pager from MediaRepository's list and starts at position,
     * so loadItems must have filled that list for this folder before the call.
     */
    public void openMediaViewer(long folderId, int position) {
        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.putExtra("folder_id", folderId);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The cells of the grid: each item's thumbnail, tinted while it is selected. The import grid
     * uses it for gallery items through the three item hooks.
     */
    public static class GridAdapter extends ArrayAdapter {
        private final int layout;
        private final int imageId;
        /**
         * Views must be touched on the main thread, so thumbnail results are applied through this
         * handler.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Cell size in pixels; it stays 0 until setItemSize, and while the height is 0 the
         * layout's own size is kept.
         */
        private int itemHeight;
        private int itemWidth;

        public GridAdapter(Context context, int layout, List items) {
            this(context, layout, ViewIds.contentItemView, items);
        }

        protected GridAdapter(Context context, int layout, int imageId, List items) {
            super(context, layout, items);
            this.layout = layout;
            this.imageId = imageId;
        }

        protected boolean isMarked(Object item) {
            return ((MediaItem) item).isSelected();
        }

        protected Object getKey(Object item) {
            return ((MediaItem) item).getId();
        }

        protected ThumbnailLoader.ThumbnailSource getJob(Object item) {
            return new ThumbnailRequest(0, (MediaItem) item);
        }

        /**
         * Redraws every cell so the new size applies at once; a height of 0 or less leaves cells
         * at their layout size.
         */
        public void setItemSize(int height, int width) {
            itemHeight = height;
            itemWidth = width;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its view; only a fresh one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            }
            final GridContentItemView2 image = convertView.findViewById(imageId);
            final Object item = getItem(position);
            // The width is applied only together with a positive height.
            if (itemHeight > 0) {
                image.getLayoutParams().height = itemHeight;
                image.getLayoutParams().width = itemWidth;
            }
            if (isMarked(item)) {
                // The accent colour keeps its RGB and gets alpha 0x80, about half opacity: for
                // example 0xFF2196F3 becomes 0x802196F3. SRC_ATOP draws it only where the picture
                // itself is not transparent.
                image.setColorFilter((AppPreferences.getInstance().getAccentColor() & 0xFFFFFF) | 0x80000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                image.clearColorFilter();
            }
            // The tag records which item this cell now shows; the load callback compares against
            // it.
            image.setTag(item);
            Bitmap cached = ThumbnailCache.getInstance().get(getKey(item));
            // The cached bitmap is set even when null, so a recycled cell does not keep the
            // previous item's picture while its own loads.
            image.setImageBitmap(cached);
            if (cached == null) {
                VaultApp.getInstance().getThumbnailLoader().submit(getJob(item), new ThumbnailCallback() {
                    @Override
                    public void onDone(final LoadFuture task) {
                        // The load may finish off the main thread, so the result is posted here
                        // before the view is touched.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The cell may show another item by now.
                                if (image.getTag() == item) {
                                    image.setImageBitmap((Bitmap) task.get());
                                }
                            }
                        });
                    }
                });
            }
            return convertView;
        }
    }
}
