package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import app.resources.ViewIds;

/**
 * Base of the import screen's two panes, the gallery folders and one folder's items. It holds
 * the adapter and runs the selection (edit) mode: clearSelectionMode starts it and
 * onSelectionChanged ends it. While one pane selects, the other is greyed (not interactive). The
 * folder pane is "extended" while a folder's items are shown in the detail container.
 */
public abstract class BaseDeskFragment<T> extends Fragment {
    protected ArrayAdapter adapter;
    protected ViewGroup rootView;
    protected int layoutMode;
    protected boolean contentReady = true;
    protected boolean selectionMode;
    private boolean pickMode;

    public ArrayAdapter getAdapter() {
        return adapter;
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public View createOverlayView(ViewGroup parent) {
        View overlay = new View(parent.getContext());
        overlay.setId(ViewIds.overlay);
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        return overlay;
    }

    public boolean isEditMode() {
        return selectionMode;
    }

    public void setEditMode(boolean editMode) {
        selectionMode = editMode;
    }

    public abstract int getSelectedCount();

    public abstract void clearSelection();

    /**
     * Starts the selection.
     */
    public void clearSelectionMode() {
        selectionMode = true;
    }

    /**
     * Ends the selection.
     */
    public void onSelectionChanged() {
        clearSelection();
        selectionMode = false;
    }

    public void updateSelectionCount() {
        if (getSelectedCount() <= 0) {
            onSelectionChanged();
        }
    }

    public boolean isActionModeActive() {
        return selectionMode;
    }

    public void finishActionMode() {
        onSelectionChanged();
    }

    public void setInteractive(boolean interactive) {
        contentReady = interactive;
    }

    /**
     * Set when the screen was opened to pick media for another app (ACTION_GET_CONTENT).
     */
    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    /**
     * A picker for another app closes when left from its folder list.
     */
    public boolean shouldFinish() {
        return pickMode && !isExtended();
    }

    public int getMode() {
        return layoutMode;
    }

    public boolean restoreState(int mode) {
        return isAdded();
    }

    public boolean isExtended() {
        View detail = getActivity() == null ? null : getActivity().findViewById(ViewIds.detailContainer);
        return detail != null && detail.getVisibility() == View.VISIBLE;
    }

    /**
     * Back from a folder's items to the folder list.
     */
    public void collapse() {
        getActivity().findViewById(ViewIds.detailContainer).setVisibility(View.GONE);
        getActivity().findViewById(ViewIds.listContainer).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
}
