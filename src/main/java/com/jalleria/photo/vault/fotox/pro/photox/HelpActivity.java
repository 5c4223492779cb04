/*
 * Shows a help page whose layout resource id arrives in the "help_id" extra, colored from
 * AppPreferences. The root view and the status bar take the background color. In the four-icon and
 * six-icon help layouts, the icons are tinted with the toolbar color and their frame gets a
 * background chosen by theme. Pausing records the pause in AdManager2, and resuming shows the lock
 * screen when it is due.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;

import callbacks.AdManager2;

public class HelpActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras no layout is set, and only the status bar color is applied further down.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra holds a layout resource id that goes straight to setContentView. Every
            // layout passed here must contain help_root and help_back, since those are looked up
            // for any id.
            int helpLayout = extras.getInt("help_id", 0);
            setContentView(helpLayout);

            LinearLayout rootContainer = (LinearLayout) findViewById(app.resources.ViewIds.help_root);
            // AppPreferences is reached through this activity as its context.
            rootContainer.setBackgroundColor(AppPreferences.getInstanceWithContext(HelpActivity.this).getBackgroundColor());

            // The in-layout back button only calls finish, and no result is set.
            ImageButton backButton 	= (ImageButton) findViewById(app.resources.ViewIds.help_back);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // Only these two layouts get icon and frame theming; any other help layout keeps its
            // XML colors apart from the root background.
            if (helpLayout == app.resources.DrawableIds.help_four_icons) {
                ImageView firstIcon = findViewById(app.resources.ViewIds.four_icons_first);
                ImageView secondIcon = findViewById(app.resources.ViewIds.four_icons_second);
                ImageView thirdIcon = findViewById(app.resources.ViewIds.four_icons_third);
                ImageView fourthIcon = findViewById(app.resources.ViewIds.four_icons_fourth);
                FrameLayout frame = (FrameLayout) findViewById(app.resources.ViewIds.four_icons_frame);
                applyFourIconTheme(firstIcon, secondIcon, thirdIcon, fourthIcon, frame);
            } else if (helpLayout == app.resources.DrawableIds.help_six_icons) {
                ImageView firstIcon = (ImageView) findViewById(app.resources.ViewIds.six_icons_first);
                ImageView secondIcon = (ImageView) findViewById(app.resources.ViewIds.six_icons_second);
                ImageView thirdIcon = (ImageView) findViewById(app.resources.ViewIds.six_icons_third);
                ImageView fourthIcon = (ImageView) findViewById(app.resources.ViewIds.six_icons_fourth);
                ImageView fifthIcon = (ImageView) findViewById(app.resources.ViewIds.six_icons_fifth);
                ImageView sixthIcon = (ImageView) findViewById(app.resources.ViewIds.six_icons_sixth);
                FrameLayout frame = (FrameLayout) findViewById(app.resources.ViewIds.six_icons_frame);
                applySixIconTheme(firstIcon, secondIcon, thirdIcon, fourthIcon, fifthIcon, sixthIcon, frame);
            }
        }

        // Runs whether or not extras were present, so the status bar always matches the stored
        // background color.
        getWindow().setStatusBarColor(AppPreferences.getInstanceWithContext(HelpActivity.this).getBackgroundColor());
    }

    @Override     protected void onPause() {
        super.onPause();
        // Records the pause in AdManager2; the shouldLock check in onResume reads the state that
        // these calls keep.
        AdManager2.markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // The lock screen shows only when the lock is due while MainActivity.instance is set.
            // Unlike the other screens, this one never marks the session active on resume.
            if(AdManager2.shouldLock() && MainActivity.instance != null) {
                Analytics.getInstance().checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
            }
        }
        catch (Exception e) {
            // An exception from the lock check is only printed, so the help page stays open.
            e.printStackTrace();
        }
    }

    /**
     * Tints all six icons with the toolbar color and picks the frame background for the current
     * theme. SRC_IN keeps each icon's shape, taken from its alpha, and replaces its colors with
     * the tint; a gray icon, for example, comes out entirely in the toolbar color. Themes 1 to 10
     * map to help_background_theme_1 to help_background_theme_10, and any other value falls back
     * to the theme 1 drawable.
     */
    private void applySixIconTheme(ImageView icon1, ImageView icon2, ImageView icon3,
                                   ImageView icon4, ImageView icon5, ImageView icon6,
                                   FrameLayout container) {
        int currentTheme = AppPreferences.getInstanceWithContext(this).getCurrentTheme();
        int toolbarColor = AppPreferences.getInstanceWithContext(this).getToolbarColor();
        icon1.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon2.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon3.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon4.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon5.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon6.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        // Theme values come from AppPreferences and normally lie between 1 and 10; the default
        // branch covers anything else.
        switch (currentTheme) {
            case 1:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_1);
                break;
            case 2:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_2);
                break;
            case 3:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_3);
                break;
            case 4:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_4);
                break;
            case 5:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_5);
                break;
            case 6:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_6);
                break;
            case 7:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_7);
                break;
            case 8:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_8);
                break;
            case 9:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_9);
                break;
            case 10:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_10);
                break;
            default:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_1);
                break;
        }
    }

    /**
     * Themes the four-icon layout the same way applySixIconTheme does: same tint, same table from
     * theme to background, with theme 1 as the fallback.
     */
    private void applyFourIconTheme(ImageView icon1, ImageView icon2, ImageView icon3,
                                    ImageView icon4, FrameLayout container) {
        int currentTheme = AppPreferences.getInstanceWithContext(this).getCurrentTheme();
        int toolbarColor = AppPreferences.getInstanceWithContext(this).getToolbarColor();
        icon1.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon2.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon3.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        icon4.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        switch (currentTheme) {
            case 1:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_1);
                break;
            case 2:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_2);
                break;
            case 3:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_3);
                break;
            case 4:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_4);
                break;
            case 5:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_5);
                break;
            case 6:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_6);
                break;
            case 7:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_7);
                break;
            case 8:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_8);
                break;
            case 9:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_9);
                break;
            case 10:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_10);
                break;
            default:
                container.setBackgroundResource(app.resources.DrawableRes.help_background_theme_1);
                break;
        }
    }
}
