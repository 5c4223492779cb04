/*
 * Shows one break-in in full from intent extras set by the adapter: the app name, time label,
 * details line and captured photo, over a background tinted with the theme's dark colour. On
 * resume it runs the same lock check as the list screen.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callbacks.AdManager2;

import analytics.Analytics;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import java.io.File;

import util.DimenUtil;

public class BreakinDetailActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the four string extras put by BreakInAdapter's open listener; getExtras returns
        // null if the intent carries none.
        Bundle data = getIntent().getExtras();
        String time = data.getString("time");
        String details = data.getString("details");
        String imagePath = data.getString("imagepath");
        String appName = data.getString("appname");

        setContentView(DrawableIds.activity_breakin_detail);

        TextView appTitle = findViewById(ViewIds.app_name_text);
        appTitle.setText(appName);

        TextView timeText = findViewById(ViewIds.time_text);
        timeText.setText(time);

        TextView detailsText = findViewById(ViewIds.details_text);
        // The details line is skipped when the value is absent, empty or the literal text "null";
        // otherwise it fills the breakin_details format string.
        if(details != null && !details.contentEquals("null") && details.length() > 0) {
            String attempts = getString(StringIds.breakin_details, details);
            detailsText.setText(attempts);
        }

        ImageView image = (ImageView)findViewById(ViewIds.breakin_image);

        File file = new File(imagePath);
        // A missing file leaves the image view empty; decodeFile loads the bitmap at full size
        // with no scaling.
        if (file.exists()) {
            Bitmap lockedImage = BitmapFactory.decodeFile(file.getAbsolutePath());
            image.setImageBitmap(lockedImage);
        }

        int themeColor = AppPreferences.getInstance().getDarkColor();
        LinearLayout frameLayout = (LinearLayout) findViewById(ViewIds.detail_tint_layout);
        DimenUtil.setTintedBackground(this, frameLayout, DrawableRes.bg_detail_tint, themeColor);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AdManager2.markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics analytics = Analytics.getInstance();
        // Unlike the list screen, there is no resetLock call when the lock condition is false.
        if (AdManager2.shouldLock() && analytics != null) {
            String TRACKING_ID = "com.smsrobot.zikalazapera";
            analytics.checkLock(TRACKING_ID, "MainActivityzikalazapera");
        }
    }
}
