/*
 * Displays the folder list as a ListView on top of FolderFragment, with the fragment itself as
 * click, long-click and touch listener. onCreateView inflates the layout into container2, tints
 * the ad container, then builds the adapter from loadFolders(), selects the current folder and
 * updates the count labels before delegating to the superclass. The list stays in single-choice
 * mode while action views are shown, and its checked row follows showPosition and
 * updateActionViews.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import util.DimenUtil;

public class ListViewFragment extends FolderFragment
{
    ListView listView;
	private LinearLayout adContainer;

	@Override
	public void updateActionViews()
	{
		// Choice mode must be single before setItemChecked, so the inherited position shows as
		// checked before the superclass updates the action views.
		listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
		listView.setItemChecked( position, true );
		super.updateActionViews();
	}

	/**
	 * Tints the ad container and redraws the rows in the current theme's colours.
	 */
	public void refreshLayout()
	{
		loadBanner();
		notifyDataChanged();
	}

	@Override
	public void setupAdapter()
	{
		adapter = new FolderAdapter( getActivity(), DrawableIds.FOLDER_LIST_ITEM, loadFolders() );
		listView.setAdapter( adapter );
	}

    @Override
    public void resetActionViews()
    {
        super.resetActionViews();
        // Clearing the choice mode after the superclass reset removes the checked highlight.
        listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
    }

    @Override
    public int getViewType()
    {
        return 1;
    }

	@Override
	public void showFolderDetail(int dim)
	{
		// limit selection to valid range
		if ( dim >= listView.getCount() ) return;
		// setSelection scrolls the list so the row at dim is shown.
		listView.setSelection( dim );
	}	

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		container2 = (ViewGroup) inflater.inflate(DrawableIds.FRAGMENT_FOLDER_LIST, null );
		listView = (ListView) container2.findViewById( ViewIds.FOLDER_LIST );
		// The fragment must already be wired as listener and touch container before the adapter is
		// set and the current row selected.
		listView.setOnItemClickListener( this );
		listView.setOnTouchListener( this );
		listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
		listView.setCacheColorHint( Color.TRANSPARENT );
		listView.setOnItemLongClickListener( this );

		setTouchContainer( listView );

		adContainer = container2.findViewById(ViewIds.AD_CONTAINER);
		loadBanner();
		setupAdapter();
		selectCurrent();
		updateCountLabels( getResources() );
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    public void loadBanner()
    {
		Activity activity = getActivity();
		// The preferences lookup needs a live activity, so tinting is skipped when the fragment is
		// detached or the activity is finishing.
		if(!this.isAdded() || activity == null || activity.isFinishing())
			return;

        AppPreferences prefs= AppPreferences.getInstanceWithContext(activity);
        int shelfColor = prefs.getDarkTransparentColor2();
		DimenUtil.setTintedBackground( activity, adContainer, DrawableRes.BANNER_DRAWABLE, shelfColor );
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Activity activity = getActivity();
		if(activity == null) return;

		// Once the list view exists, the activity's progress bar, if the activity has one, is
		// hidden.
		ProgressBar progressBar = activity.findViewById(ViewIds.PROGRESS_BAR);
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	@Override
    void showPosition( int dim )
	{
		super.showPosition(dim);
		// The row at dim is checked after the superclass has handled the new position.
		listView.setItemChecked( dim, true );
	}
	
}
