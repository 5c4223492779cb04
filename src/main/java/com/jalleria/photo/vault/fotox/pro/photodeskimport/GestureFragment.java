/*
 * Base for desk fragments that route touches of one registered container view through a lazily
 * built GestureDetector. Subclasses store their list or grid with setListContainer and then call
 * onCreateView here, which makes this fragment that view's touch listener. Each touch goes to the
 * detector, whose listener callbacks here all return false. The class also looks up the sibling
 * photo and folder fragments by container id through the fragment manager. It holds the flinging
 * flag that PhotoGridFragment's scroll listener sets, and a lock flag that callers check before
 * handling clicks.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.resources.ViewIds;

public abstract class GestureFragment<T> extends BaseDeskFragment<T> implements View.OnTouchListener {

    private ViewGroup listContainer;   /* The view that forwards its touches to this fragment */
    private GestureDetector gestureDetector = null;
    private boolean locked = false;
    /**
     * Package-visible so PhotoGridFragment's scroll listener can set it: true while the grid
     * flings, false once scrolling goes idle.
     */
    boolean flinging = false;

    private void initGestureDetector() {
        // Built at most once; later calls keep the existing detector.
        if(gestureDetector != null) return;
        // Every callback returns false, so the detector claims no event and the view keeps its own
        // click and scroll handling.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }

    /**
     * Returns null when there is no fragment manager, as before the fragment is attached, or when
     * the photo container is empty; a fragment of another type there would make the cast fail.
     */
    public ContentFragment getGridFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            return (ContentFragment) fragmentManager.findFragmentById(ViewIds.photo_fragment);
        }
        return null;
    }

    /**
     * Same lookup for the folder container, with the same null cases.
     */
    public FolderFragment getListFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            return (FolderFragment) fragmentManager.findFragmentById(ViewIds.folder_fragment);
        }
        return null;
    }

    /**
     * Creates the detector on first request, when an activity can be given as its context, instead
     * of at construction.
     */
    public GestureDetector getGestureDetector() {
        if(gestureDetector == null) {
            initGestureDetector();
        }

        return gestureDetector;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Only stores the view; it takes effect in onCreateView, so it has to be called before that
     * runs.
     */
    public void setListContainer(ViewGroup listview) {
        listContainer = listview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
        Route touches of the registered container view to this fragment
        */
        if(listContainer != null)
            listContainer.setOnTouchListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called to process touch events.
     *
     * @param view the view the touch event has been dispatched to.
     * @param motionEvent The MotionEvent object containing full information about the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns the detector's verdict, which stays false given the callbacks above, so the
        // event still reaches the view's own handling.
        return this.getGestureDetector().onTouchEvent(motionEvent);
    }
}
