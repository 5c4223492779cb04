package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line between the exit dialog's ad and its buttons.
 */
public class DividerView extends View {
    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
