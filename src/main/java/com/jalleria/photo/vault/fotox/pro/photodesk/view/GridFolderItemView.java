package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * A preview thumbnail of a folder in the select view: the current folder's previews are drawn
 * full size and opaque, the others smaller and dimmed; a change can be animated.
 */
public class GridFolderItemView extends ImageView {
    public GridFolderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateSelection(boolean selected) {
        float from = selected ? 0.8f : 1f;
        float to = selected ? 1f : 0.8f;
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        startAnimation(animation);
    }

    public void setSelectedState(boolean selected) {
        setScaleX(selected ? 1f : 0.8f);
        setScaleY(selected ? 1f : 0.8f);
        setAlpha(selected ? 1f : 0.6f);
    }
}
