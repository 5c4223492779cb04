/*
 * Shows the folders in a GridView for picking, with no choice mode and a tinted banner strip.
 * onCreateView inflates the layout, wires click and touch callbacks to this fragment and registers
 * the grid as the gesture container. It then sets up the banner and adapter, scrolls to the
 * current folder and logs a screen view before handing off to the superclass. checkItem adds a
 * grid-level check on top of the inherited behaviour.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import callbacks.ErrorReporter;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import analytics.Analytics;
import util.DimenUtil;

public class GridPickerFragment extends FolderFragment {
    GridView gridView;

    /**
     * The tint is applied only while the fragment is added and its activity is present and not
     * finishing; otherwise the banner keeps its layout background.
     */
    private void setupAdBanner(LinearLayout container) {
        Activity activity = getActivity();
        if(isAdded() && activity != null && !activity.isFinishing()) {
            int maxR = AppPreferences.getInstance(activity).getMaxR();
            DimenUtil.setTintedBackground(activity, container, DrawableRes.banner, maxR);
        }
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public void scrollToItem(int scrollIndex) {
        if(scrollIndex >= gridView.getCount())
            return;
        gridView.setSelection(scrollIndex);
    }

    /**
     * Superclass first, then the grid's own checked state for the same index.
     */
    @Override
    void checkItem(int index) {
        super.checkItem(index);
        gridView.setItemChecked(index, true);
    }

    /**
     * Uses the grid item layout; gridView must already be assigned, so this runs only after the
     * lookup in onCreateView.
     */
    public void setupAdapter() {
        adapter = new FolderAdapter(getActivity(), DrawableIds.picker_grid_item,
                getFolders());
        gridView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // If inflation fails the error is reported and null is returned, so no view is created and
        // none of the wiring below runs.
        try {
            rootView = (ViewGroup) inflater.inflate(DrawableIds.picker_grid, null);
        }
        catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }

        gridView = (GridView)rootView.findViewById(ViewIds.picker_grid);

        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(this);

        // The grid starts with no choice mode, unlike the list fragments, which start in single
        // choice.
        gridView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        gridView.setCacheColorHint(Color.TRANSPARENT);

        // Registered before the super call so GestureFragment.onCreateView can attach its touch
        // routing to it.
        setListContainer(gridView);

        setupAdBanner((LinearLayout)rootView.findViewById(ViewIds.picker_grid_banner));

        setupAdapter();

        /*
        Update initial list position
         */
        scrollToCurrent();

        Analytics.logScreen(0);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
