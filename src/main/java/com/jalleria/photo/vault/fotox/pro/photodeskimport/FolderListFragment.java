/*
 * Shows the folder list as a single-choice ListView and keeps its checked row in step with the
 * inherited position and selection state. onCreateView builds the list and wires its click,
 * long-click and touch callbacks to this fragment. It then installs the folder adapter and scrolls
 * to the current entry before handing off to the superclass. A tap on a folder that is not yet
 * selected, made outside selection mode while the grid fragment is not zoomed, raises the
 * interactive and pending flags. The next finger-down clears them again.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.resources.DrawableIds;
import app.resources.ViewIds;

public class FolderListFragment extends FolderFragment {
    ListView listView;

    /**
     * Single choice is switched back on before the row is checked, because clearSelectionMode may
     * have left the list in CHOICE_MODE_NONE, where setItemChecked has no effect.
     */
    @Override
    public void onSelectionChanged() {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);
        super.onSelectionChanged();
    }

    /**
     * The superclass runs first; dropping the choice mode afterwards undoes the single-choice mode
     * that onSelectionChanged sets.
     */
    @Override
    public void clearSelectionMode() {
        super.clearSelectionMode();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void scrollToItem(int scrollIndex) {
        // Indexes at or past the row count are ignored; with no adapter the count is 0, so every
        // call returns here.
        if(scrollIndex >= listView.getCount())
            return;
        listView.setSelection(scrollIndex);
    }

    /**
     * Called on every finger-down from onTouch, so flags raised by an earlier tap never outlive
     * the next touch.
     */
    public void clearPendingSelection() {
        interactiveFlag = false;
        pendingFlag = false;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(DrawableIds.folder_list, null);

        listView = (ListView)rootView.findViewById(ViewIds.folder_list);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnItemLongClickListener(this);
        // Restores the highlight of the current position when the view is rebuilt.
        listView.setItemChecked(position, true);

        // Set before the super call because GestureFragment.onCreateView only routes touches of a
        // container that is already set.
        setListContainer(listView);

        // The adapter has to exist before the scroll below, which would otherwise see an empty
        // list and do nothing.
        setupAdapter();

        /*
        Update initial list position
         */
        scrollToCurrent();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        boolean isZoomed;

        // A missing grid fragment counts as not zoomed.
        ContentFragment grid = getGridFragment();
        if(grid != null) {
            isZoomed = grid.isZoomed();
        }
        else {
            isZoomed = false;
        }

        // Both flags are raised only for a fresh selection; the superclass handles the click
        // either way.
        if(!folders.get(position).isSelected() && !selectionMode && !isZoomed) {
            interactiveFlag = true;
            pendingFlag = true;
        }

        super.onItemClick(adapterView, view, position, l);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Flags left behind by a previous tap are dropped before the touch is passed on to the
            // superclass.
            clearPendingSelection();
        }
        return super.onTouch(view, event);
    }

    /**
     * Replaces the adapter field; listView must already be assigned, which onCreateView ensures by
     * calling this after the lookup.
     */
    public void setupAdapter() {
        adapter = new FolderAdapter(getActivity(),
                DrawableIds.folder_list_item, getFolders());
        listView.setAdapter(adapter);
    }
}
