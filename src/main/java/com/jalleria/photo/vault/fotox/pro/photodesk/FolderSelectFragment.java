/*
 * Shows the folder list as a single-choice ListView on top of FolderFragment, whose shared state
 * (position, folders, adapter, selectionMode and the two animate flags) it reads and sets.
 * onCreateView wires the list to this fragment's click, long-click and touch handlers, builds the
 * adapter, selects the current folder and then hands off to the base. A tap on a new folder sets
 * both animate flags before the base handles the click, and the next touch-down clears them.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import res.LayoutIds;
import app.resources.ViewIds;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;

public class FolderSelectFragment extends FolderFragment {
	ListView listView;

	/**
	 * Drops both pending animation requests; onTouch calls it on each touch-down, so only a later
	 * tap that passes onItemClick's checks sets them again.
	 */
	public void clearPendingFlags() {
		animateFolders = false;
		animateContent = false;		
	}
	
	@Override
	public void updateActionViews() {
		// Choice mode is set to single before setItemChecked, since a list with no choice mode
		// keeps no checked item.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(position, true);
		
		super.updateActionViews();
	}

	@Override
	public void createAdapter() {
		adapter = new FolderAdapter(getActivity(), LayoutIds.folderItemLayout, loadFolders());
		listView.setAdapter((FolderAdapter) adapter);
	}
	
	@Override
	public void resetActionViews() {
		super.resetActionViews();
		
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}
	
	@Override
	public int getViewType() {
		return 0;
	}
	
	@Override
	public void showFolderDetail(int _position) {
		// Indices at or past the item count are ignored, so a stale position causes no scroll.
		if (_position >= listView.getCount())
			return;
			
		listView.setSelection(_position);
	}
		
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base returns container2 and lays its overlay over it.
		container2 = rootView = (ViewGroup) inflater.inflate(LayoutIds.folderSelectLayout,null);
		 
		listView = (ListView) rootView.findViewById(ViewIds.folderList);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemLongClickListener(this);
		listView.setItemChecked(position, true);
		
		setTouchContainer(listView);
        createAdapter();      
     
		selectCurrent();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView av,View v,int position,long id)
	{
		BasePageFragment selectionFragment = getSelectionFragment();
        boolean selectionFragmentIsActive = false;
	    if (selectionFragment!=null)
	    	selectionFragmentIsActive = selectionFragment.isActive();
	    
	    // Animation is requested only when the tapped folder is not already selected, selection
	    // mode is off and no selection fragment is active.
	    if (!((FolderItem) folders.get(position)).isSelected() && !selectionMode && !selectionFragmentIsActive) {
	    	animateFolders = true;
	    	animateContent = true;
	    }	    	
		
		super.onItemClick(av,v,position,id);
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			clearPendingFlags();
		}
		
		return super.onTouch(v, event);
	}
}
