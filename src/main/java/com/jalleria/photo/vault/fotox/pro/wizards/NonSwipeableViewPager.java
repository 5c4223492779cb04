/*
 * A ViewPager whose touch handlers report every event as unhandled while swipeable is false.
 */
package com.jalleria.photo.vault.fotox.pro.wizards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {
    /**
     * Nothing assigns this after construction, so it stays false and neither touch handler reaches
     * ViewPager.
     */
    private boolean swipeable = false;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        // Swiping always stays disabled.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeable) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false here means the pager never intercepts, and touches go on to its
        // children.
        return this.swipeable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeable) {
            return super.onTouchEvent(event);
        }
        // Returning false here leaves the touch unconsumed, so a drag cannot move pages.
        return this.swipeable;
    }
}
