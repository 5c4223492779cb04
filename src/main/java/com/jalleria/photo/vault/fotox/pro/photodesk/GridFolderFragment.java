/*
 * Shows the folder list as a GridView that highlights the current folder with single-choice
 * checking, and turns checking off while selection mode is active. onCreateView inflates the
 * layout, wires the listeners, tints the ad container, fills a FolderAdapter from loadFolders and
 * selects the current folder. Any failure there is reported and closes the hosting activity.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import callbacks.ErrorReporter;
import app.resources.DrawableRes;
import res.LayoutIds;
import app.resources.ViewIds;
import util.DimenUtil;

/*
 * NOTE: This class displays the folders in a grid
 */
@SuppressLint("NewApi")
public class GridFolderFragment extends FolderFragment {

    GridView gridView;
    private LinearLayout adContainer;

    public void setupAdBanner() {
        Activity activity = getActivity();

        // Skips tinting when the fragment is detached or its activity is gone or finishing,
        // because the preferences and drawable need a live activity.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        int overlayColor = AppPreferences.getInstanceWithContext(activity)
                .getDarkTransparentColor2();

        DimenUtil.setTintedBackground(activity, adContainer, DrawableRes.adContainerBackground, overlayColor);

    }


    /**
     * Tints the ad container and redraws the rows in the current theme's colours.
     */
    public void refreshLayout() {
        setupAdBanner();
        notifyDataChanged();
    }

    @Override
    public void exitSelectionMode() {

        // The single choice mode has to be restored before setItemChecked, because checking does
        // nothing in CHOICE_MODE_NONE. The inherited position is checked again so the current
        // folder stays highlighted.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setItemChecked(position, true);
        super.exitSelectionMode();
    }


    @Override
    public void fillData() {
        // The adapter is always rebuilt, but it is only attached once gridView exists.
        adapter = new FolderAdapter(getActivity(),
                LayoutIds.gridFolderItem, loadFolders());
        if (gridView != null)
            gridView.setAdapter((FolderAdapter) adapter);
    }


    @Override
    public void enterSelectionMode() {
        super.enterSelectionMode();
        // Turning off choice mode hides the single-choice highlight while items are being
        // selected.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    @Override
    public int getViewType() {
        return 2;
    }


    @Override
    public void showFolderDetail(int position) {
        // Positions past the end of the grid are ignored.
        if (position >= gridView.getCount())
            return;

        gridView.setSelection(position);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            container2 = (ViewGroup) inflater.inflate(
                    LayoutIds.gridFolderFragment, null);
            gridView = (GridView) container2
                    .findViewById(ViewIds.folderGridView);

            gridView.setOnItemLongClickListener(this);
            gridView.setOnItemClickListener(this);
            gridView.setOnTouchListener(this);

            // Single choice keeps exactly one folder checked outside selection mode.
            gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            // A transparent cache colour hint means no solid colour is drawn behind the items
            // while scrolling.
            gridView.setCacheColorHint(0);

            setupListView(gridView);

            adContainer = container2.findViewById(ViewIds.adContainer);
            setupAdBanner();

            fillData();
            selectCurrent();


            updateCountLabels(getResources());

            return super.onCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            Log.e("GridFolderFragment", "onCreateView err", e);
            ErrorReporter.report(e);

            Activity ac = getActivity();
            if (ac != null)
                ac.finish();
            else
                ErrorReporter.report(new NullPointerException("Activity is null"));
            return null;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            // Once the grid view exists, the activity-level progress bar is hidden if the layout
            // has one.
            ProgressBar pg2 = (ProgressBar) activity.findViewById(ViewIds.progressBar);
            if (pg2 != null) {
                pg2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    void showPosition(int position) {
        super.showPosition(position);
        // Adds the checked highlight on top of the base class's handling of the position.
        gridView.setItemChecked(position, true);
    }


}
