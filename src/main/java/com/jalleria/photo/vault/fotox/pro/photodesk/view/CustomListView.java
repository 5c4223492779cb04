package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The folder list inside the folder picker dialog.
 */
public class CustomListView extends ListView {
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
