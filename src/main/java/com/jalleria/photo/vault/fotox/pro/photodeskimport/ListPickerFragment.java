/*
 * Shows folders in a single-choice ListView for picking, with the same tinted banner as the grid
 * picker. onCreateView inflates the layout, wires click, long-click and touch callbacks to this
 * fragment and registers the list for gesture routing. It then sets up the banner and adapter and
 * scrolls to the current folder. Selection changes restore single choice and check the row at the
 * inherited position, while clearing selection mode drops the list to no choice.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import util.DimenUtil;

public class ListPickerFragment extends FolderFragment {
    ListView listView;

    /**
     * The tint is applied only while the fragment is added and its activity is alive and not
     * finishing.
     */
    private void setupAdBanner(LinearLayout container) {
        Activity activity = getActivity();
        if(isAdded() && activity != null && !activity.isFinishing()) {
            int maxR = AppPreferences.getInstance(activity).getMaxR();
            DimenUtil.setTintedBackground(activity, container, DrawableRes.banner, maxR);
        }
    }

    /**
     * Single choice has to be back on before setItemChecked, which does nothing in
     * CHOICE_MODE_NONE.
     */
    @Override
    public void onSelectionChanged() {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);
        super.onSelectionChanged();
    }

    @Override
    public void clearSelectionMode() {
        super.clearSelectionMode();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Indexes at or past the count are ignored; with no adapter the count is 0, so nothing
     * scrolls.
     */
    @Override
    public void scrollToItem(int scrollIndex) {
        if(scrollIndex >= listView.getCount())
            return;
        listView.setSelection(scrollIndex);
    }

    /**
     * Keeps the list's checked row in step with the inherited check of the same index.
     */
    @Override
    void checkItem(int index) {
        super.checkItem(index);
        listView.setItemChecked(index, true);
    }

    public void setupAdapter() {
        adapter = new FolderAdapter(getActivity(),
                DrawableIds.picker_list_item, getFolders());
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(DrawableIds.picker_list, null);

        listView = (ListView)rootView.findViewById(ViewIds.picker_list);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setCacheColorHint(Color.TRANSPARENT);

        listView.setOnItemLongClickListener(this);

        // Must precede the super call, because GestureFragment.onCreateView routes touches only to
        // a container that is already set.
        setListContainer(listView);

        setupAdBanner((LinearLayout)rootView.findViewById(ViewIds.picker_list_banner));

        // Installed before scrollToCurrent so the scroll target can fall within the item count.
        setupAdapter();

        /*
        Update initial list position
         */
        scrollToCurrent();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
