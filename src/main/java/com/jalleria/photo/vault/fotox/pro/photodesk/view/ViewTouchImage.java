package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The full-screen picture of the viewer. Two fingers zoom it between 1x and 4x; a video's frame
 * (video flag set) is not zoomed. A tap still counts as a click.
 */
public class ViewTouchImage extends ImageView {
    private boolean video;
    private final ScaleGestureDetector scaleDetector;

    public ViewTouchImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setVideoFlag(boolean video) {
        this.video = video;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!video) {
            scaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
