/*
 * Caches one photo row's child views and the data the click listeners need, since a listener only
 * receives the tapped view.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class BreakInViewHolder {
    String imagePath;
    ImageView thumbnail;
    ImageView typeIcon;
    TextView titleText;
    TextView timeText;
    String timeLabel;
    String details;
    String appName;
    ImageButton deleteButton;
    FrameLayout footerLayout;
    FrameLayout tintLayout;
}
