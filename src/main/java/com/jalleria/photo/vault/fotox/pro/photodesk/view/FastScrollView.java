/*
 * onScroll turns the grid's positions into fractions of its height and onScrollStateChanged
 * decides whether to draw. Both of them invalidate, and dispatchDraw paints the thumb on top of
 * the children.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Holds a grid and draws a scroll thumb at its right edge while the grid scrolls; the grid's
 * scroll listener passes its events on.
 */
public class FastScrollView extends FrameLayout {
    private final Paint paint = new Paint();
    private boolean scrolling;
    private float top;
    private float size;

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80808080);
        setWillNotDraw(false);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty or fully visible grid gets size 0, which hides the thumb; top keeps its last
        // value.
        if (totalItemCount == 0 || visibleItemCount >= totalItemCount) {
            size = 0;
        } else {
            // Twenty of 100 items visible from item 40 give size 0.2 and top 0.4, a thumb from 40%
            // to 60% of the height.
            size = (float) visibleItemCount / totalItemCount;
            top = (float) firstVisibleItem / totalItemCount;
        }
        invalidate();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrolling && size > 0) {
            // The thumb is 6 dp wide.
            float width = getResources().getDisplayMetrics().density * 6;
            canvas.drawRect(getWidth() - width, top * getHeight(), getWidth(), (top + size) * getHeight(), paint);
        }
    }
}
