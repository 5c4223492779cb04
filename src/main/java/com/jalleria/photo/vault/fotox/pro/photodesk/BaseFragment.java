package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import app.resources.ViewIds;

/**
 * Base of the vault page's two panes, the folder list and the open folder's media grid. It holds
 * the adapter and the root view and runs the selection mode: a long press starts it, the toolbar
 * follows the number of selected entries (selectionToolbar for one, the next toolbar for more),
 * and it ends when nothing is selected any more. While one pane selects, the other is greyed by an
 * overlay and takes no clicks.
 */
public abstract class BaseFragment<T> extends BasePageFragment {
    protected ArrayAdapter adapter;
    protected ViewGroup rootView;
    protected int viewMode;
    protected boolean clickable = true;
    protected boolean selectionMode = false;
    /**
     * The toolbar shown for one selected folder (3); the folder grid uses 1.
     */
    int selectionToolbar = 3;

    public ArrayAdapter getAdapter() {
        return adapter;
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The greying layer laid over a pane while the other pane selects; it swallows touches.
     */
    public View createOverlay(ViewGroup parent) {
        View overlay = new View(parent.getContext());
        overlay.setId(ViewIds.selectionOverlay);
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        return overlay;
    }

    /**
     * Entries show their state themselves, so the list draws no selector of its own.
     */
    public void setupListView(AbsListView list) {
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The adapter is built by whichever of the three hooks the pane overrides.
     */
    public void createAdapter() {
        setupAdapter();
    }

    public void setupAdapter() {
        fillData();
    }

    public void fillData() {
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public boolean isActive() {
        return selectionMode;
    }

    public boolean isAnimating() {
        return false;
    }

    public abstract int getSelectedCount();

    public abstract void clearSelection();

    /**
     * After a selected entry was toggled: the toolbar for one or for several entries, or the end
     * of the selection when none is left.
     */
    public void refreshSelection() {
        int count = getSelectedCount();
        if (count <= 0) {
            updateActionViews();
        } else {
            switchToolbar(count == 1 ? selectionToolbar : selectionToolbar + 1);
        }
    }

    public void enterSelectionMode() {
        selectionMode = true;
    }

    public void exitSelectionMode() {
        clearSelection();
        selectionMode = false;
        switchToolbar(0);
    }

    /**
     * Starts this pane's selection.
     */
    public void resetActionViews() {
        enterSelectionMode();
    }

    /**
     * Back to the normal views: the selection ends.
     */
    public void updateActionViews() {
        exitSelectionMode();
    }

    /**
     * False greys the pane while the other pane selects.
     */
    public void setOverlayVisible(boolean visible) {
        setContentEnabled(visible);
    }

    public void setContentEnabled(boolean enabled) {
        clickable = enabled;
    }

    /**
     * The main screen's back key and theme change first close a selection that is open here
     * (resetScroll), then leave the selection toolbar.
     */
    public boolean isScrolled() {
        return selectionMode;
    }

    public void resetScroll() {
        updateActionViews();
    }

    void switchToolbar(int id) {
        MainActivity main = MainActivity.instance;
        if (main != null && main.getFolderController() != null) {
            main.getFolderController().switchToolbar(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
}
