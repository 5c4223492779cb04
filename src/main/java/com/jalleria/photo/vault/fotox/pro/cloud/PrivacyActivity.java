/*
 * Screen that shows a privacy text and returns the user's choice to its caller. The result is
 * preset to cancelled on creation, so leaving by Back or by the cancel button gives
 * RESULT_CANCELED, and only the agree button gives RESULT_OK. The agree button's background
 * follows the saved theme number. Pausing and resuming feed a lock session so that a lock check
 * can run when the screen returns.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.AdManager2;

import analytics.Analytics;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

public class PrivacyActivity extends AppCompatActivity {
    /**
     * Kept as a field so applyThemeButton can set the agree button's background.
     */
    private Button themeButton;

    private void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onAgreeClick(View v) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Maps theme numbers 1 to 10 to the matching button drawables; any other number, such as 0 or
     * 11, gets theme 1's drawable. It assumes themeButton was found in the layout.
     */
    private void applyThemeButton() {
        int theme = AppPreferences.getInstance().getCurrentTheme();
        switch (theme) {
            case 1:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme1);
                break;
            case 2:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme2);
                break;
            case 3:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme3);
                break;
            case 4:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme4);
                break;
            case 5:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme5);
                break;
            case 6:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme6);
                break;
            case 7:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme7);
                break;
            case 8:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme8);
                break;
            case 9:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme9);
                break;
            case 10:
                themeButton.setBackgroundResource(DrawableRes.buttonTheme10);
                break;
            default:
                //If something wrong with the settings
                themeButton.setBackgroundResource(DrawableRes.buttonTheme1);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DrawableIds.activityPrivacy);
        // Preset so that every way out except the agree button counts as a refusal.
        setResult(RESULT_CANCELED);

        TextView textView = (TextView) findViewById(ViewIds.privacyTextView);
        if (textView != null) {
            // Html.fromHtml turns the HTML markup in this string into styled text.
            textView.setText(Html.fromHtml(getString(StringIds.privacyText)));
        }
        textView = (TextView) findViewById(ViewIds.linksTextView);
        if (textView != null) {
            // LinkMovementMethod makes links inside this text respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setClickable(true);
        }

        // Each view lookup is null-checked, so if the layout lacks a view, only that view's setup
        // is skipped.
        View button = (Button) findViewById(ViewIds.cancelButton);
        if (button != null) {
            button.setOnClickListener(v -> onCancelClick(v));
        }

        themeButton = (Button) findViewById(ViewIds.agreeButton);
        if (themeButton != null) {
            themeButton.setOnClickListener(v -> onAgreeClick(v));
        }
        applyThemeButton();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The lock session notes when the screen left the foreground.
        AdManager2.markPaused();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics analytics = Analytics.getInstance();
        // The lock screen shows only when the lock is due and the launcher exists.
        if (AdManager2.shouldLock() && analytics != null) {
            analytics.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
        }
    }
}
