package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail of one media item in a folder's grid. A pressed cell shrinks a little; the grids
 * put every scaled cell back to full size when the touch ends or moves away.
 */
public class GridContentItemView2 extends ImageView {
    public GridContentItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setViewScale(0.95f);
        }
    }

    public boolean isScaled() {
        return getScaleX() != 1f;
    }

    public void setViewScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
