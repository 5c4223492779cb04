/*
 * Gives a fragment a lazily built gesture detector that receives touches from a container view,
 * plus lookups of the grid and folder fragments by their container ids. A caller hands in the
 * container with setTouchContainer before onCreateView runs. onCreateView then makes this fragment
 * the container's touch listener, and onTouch passes each event to the detector, which
 * getGestureDetector creates on first use.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import res.OperationCodes;

public abstract class BaseGestureFragment<T> extends BaseFragment<T> implements View.OnTouchListener {
    private ViewGroup container = null;
    private GestureDetector gestureDetector = null;
    private boolean gestureEnabled = false;
    boolean tracking = false;

    /**
     * Returns null when the fragment has no manager or when the grid container holds no fragment.
     * A fragment of another type there would make the cast throw ClassCastException.
     */
    public GridBaseFragment getSelectionFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            return (GridBaseFragment) fm.findFragmentById(OperationCodes.GRID_CONTAINER);
        }
        return null;
    }

    /**
     * Same lookup as getSelectionFragment, but for the folder container.
     */
    public FolderFragment getOptionsFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            return (FolderFragment) fm.findFragmentById(OperationCodes.FOLDER_CONTAINER);
        }
        return null;
    }

    /**
     * Builds the detector on the first call, so the first touch creates it. It uses getActivity()
     * as its context, so the fragment must be attached by then.
     */
    public GestureDetector getGestureDetector() {
        if (this.gestureDetector == null) {
            initGestureDetector();
        }
        return this.gestureDetector;
    }

    public boolean isGestureEnabled() {
        return this.gestureEnabled;
    }

    public void setTouchContainer(ViewGroup container) {
        this.container = container;
    }

    private void initGestureDetector() {
        if (this.gestureDetector == null) {
            // Every callback returns false or does nothing, so no gesture triggers an action here.
            this.gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
    }

    /**
     * The listener is attached only if setTouchContainer was called before this. A container set
     * later gets no listener until the view is created again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (this.container != null) {
            this.container.setOnTouchListener(this);
        }
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return getGestureDetector().onTouchEvent(event);
    }
}
