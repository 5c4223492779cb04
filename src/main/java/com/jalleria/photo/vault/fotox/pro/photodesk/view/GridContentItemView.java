package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A preview thumbnail of a folder in the grid view; the selected folder's previews are shown
 * undimmed, the others dimmed.
 */
public class GridContentItemView extends ImageView {
    public GridContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelect(boolean selected) {
        setAlpha(selected ? 1f : 0.6f);
    }
}
