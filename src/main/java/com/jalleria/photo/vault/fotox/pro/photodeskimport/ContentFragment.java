package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import java.util.ArrayList;

import app.media.MediaLoader;
import app.resources.R;
import settings.AppSettings;

/**
 * The import screen's pane with one gallery folder's items (the folder comes in the "folder"
 * argument). Checked items show in an action mode whose Hide action ends the screen with them:
 * RESULT_OK and the "medialist" extra, which the vault imports.
 */
public abstract class ContentFragment extends GestureFragment<MediaItem> implements View.OnClickListener {
    /**
     * The screen marks a back key here while state is 1.
     */
    public static int state;
    public static boolean stopRequested;
    protected FolderItem folder;
    private int columnCount;
    ActionMode actionMode;

    public static ContentFragment newInstance(int mode, int position, FolderItem folder) {
        ContentFragment fragment = new PhotoGridFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("position", position);
        args.putParcelable("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    public void initFolder() {
        ArrayList items = AppSettings.getInstance().getDisplayOptions();
        items.clear();
        items.addAll(MediaLoader.loadMediaInFolder(folder.getId(), getActivity().getContentResolver()));
    }

    public void refresh() {
        notifyDataChanged();
    }

    public void refreshContent() {
        initFolder();
        refresh();
    }

    /**
     * The grid reloads itself in the new order.
     */
    public void setSortMode(int sortMode) {
    }

    public ArrayList<MediaItem> getCheckedItems() {
        ArrayList<MediaItem> checked = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            MediaItem item = (MediaItem) adapter.getItem(i);
            if (item.isChecked()) {
                checked.add(item);
            }
        }
        return checked;
    }

    @Override
    public int getSelectedCount() {
        return getCheckedItems().size();
    }

    @Override
    public void clearSelection() {
        for (MediaItem item : getCheckedItems()) {
            item.setChecked(false);
        }
    }

    public void startSelectionMode() {
        clearSelection();
    }

    /**
     * The action mode shows how many items are checked; it closes when none is.
     */
    public void updateActionMode() {
        int count = getSelectedCount();
        if (count == 0) {
            finishActionMode();
            return;
        }
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(actionCallback);
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(count));
        }
    }

    /**
     * Ends the import screen with the checked items for the vault.
     */
    public void hideChecked() {
        Activity activity = getActivity();
        Intent data = new Intent();
        data.putParcelableArrayListExtra("medialist", getCheckedItems());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public boolean isActionModeActive() {
        return actionMode != null;
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public boolean isZoomed() {
        return isActionModeActive();
    }

    /**
     * A long press during a fling is not taken.
     */
    public boolean isSelectionBlocked() {
        return flinging;
    }

    public boolean interceptItemClick(MediaItem item) {
        return false;
    }

    /**
     * Shows the photo at this position of the folder in the gallery's viewer.
     */
    public void openPhoto(String folderPath, int position) {
        MediaItem item = (MediaItem) adapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(item.contentUri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No viewer app.
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    private final ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(R.string.hideSelected);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            hideChecked();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            clearSelection();
            refresh();
        }
    };
}
