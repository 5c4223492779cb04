/*
 * Lets the user switch device-admin status for the Policy admin component on or off from one
 * button. onCreate picks a phone or tablet layout, wires the action button and close icon, builds
 * the Policy, chooses activate or deactivate labels from isAdminActive(), then applies the stored
 * theme. A click on the action button either starts the system add-admin request or removes the
 * active admin, and closes the screen in both cases. onPause and onResume take part in the shared
 * pause and lock tracking through AdManager2 and Analytics.
 */
package com.jalleria.photo.vault.fotox.pro.wizards;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalleria.photo.vault.fotox.pro.deviceadmin.Policy;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import callbacks.AdManager2;

import util.DeviceUtil;
import util.DebugFlags;

import analytics.Analytics;

public class PreventUninstallActivity extends Activity {
    Button actionButton;
    /**
     * The labels are chosen once in onCreate, so the click checks isAdminActive() again instead of
     * relying on the text shown.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.prevent_uninstall_button) {
                if (!PreventUninstallActivity.this.policy.isAdminActive()) {
                    PreventUninstallActivity.this.startDeviceAdminIntent();
                } else {
                    PreventUninstallActivity.this.removeDeviceAdmin();
                }
                // The screen closes right after either action, whatever its outcome.
                finish();
            }
        }
    };
    private LinearLayout rootLayout;
    private Policy policy;
    TextView subtitleView;
    TextView titleView;

    /**
     * Sends the admin component and an explanation string with ADD_DEVICE_ADMIN. Request code 10
     * is the one onActivityResult checks.
     */
    private void startDeviceAdminIntent() {
        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        intent.putExtra("android.app.extra.DEVICE_ADMIN", this.policy.getAdminComponent());
        intent.putExtra("android.app.extra.ADD_EXPLANATION", getResources().getString(StringIds.prevent_uninstall_explanation));
        try {
            startActivityForResult(intent, 10);
        } catch (ActivityNotFoundException e) {
            // When no activity handles the request, it is wrapped in a chooser with NEW_TASK and
            // started without a request code, so no result comes back for it.
            Intent createChooser = Intent.createChooser(intent, getString(StringIds.prevent_uninstall_activate));
            createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(createChooser);
        }
    }

    /**
     * "device_policy" is the Context.DEVICE_POLICY_SERVICE name. The same component that was
     * requested for activation is the one removed.
     */
    private void removeDeviceAdmin() {
        ((DevicePolicyManager) getSystemService("device_policy")).removeActiveAdmin(this.policy.getAdminComponent());
    }

    /**
     * The activate subtitle reuses prevent_uninstall_explanation, the same text sent as the
     * explanation in the admin request.
     */
    private void setActivateLabels() {
        this.actionButton.setText(StringIds.prevent_uninstall_activate);
        this.titleView.setText(StringIds.prevent_uninstall_activate_title);
        this.subtitleView.setText(StringIds.prevent_uninstall_explanation);
    }

    /**
     * Used when admin is already active, so the button offers removal instead of activation.
     */
    private void setDeactivateLabels() {
        this.actionButton.setText(StringIds.prevent_uninstall_deactivate);
        this.titleView.setText(StringIds.prevent_uninstall_deactivate_title);
        this.subtitleView.setText(StringIds.prevent_uninstall_deactivate_subtitle);
    }

    /**
     * Themes 1 to 10 each pick a button drawable. Any other value, including 0, falls back to
     * buttonTheme1, the theme 1 drawable. The stored background colour goes to both the root
     * layout and the status bar.
     */
    private void applyTheme() {
        // Both values come from AppPreferences at call time, so a theme change shows only when
        // this method runs again, which here is only in onCreate.
        int currentTheme = AppPreferences.getInstance().getCurrentTheme();
        int backgroundColor = AppPreferences.getInstance().getBackgroundColor();
        switch (currentTheme) {
            case 1:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme1);
                break;
            case 2:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme2);
                break;
            case 3:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme3);
                break;
            case 4:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme4);
                break;
            case 5:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme5);
                break;
            case 6:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme6);
                break;
            case 7:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme7);
                break;
            case 8:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme8);
                break;
            case 9:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme9);
                break;
            case 10:
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme10);
                break;
            default:
                // For example, a stored theme of 0 or 11 lands here and gets the theme 1 button.
                this.actionButton.setBackgroundResource(DrawableRes.buttonTheme1);
                break;
        }
        // The same colour is used for the status bar so it blends with the root layout.
        this.rootLayout.setBackgroundColor(backgroundColor);
        getWindow().setStatusBarColor(backgroundColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 10 is handled here, and only by logging. Everything
        // else goes to super.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (DebugFlags.DEBUG)
                Log.d("PreventUninstall", "User Activated DeviceAdmin mode");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both layouts must define the same view ids, because every lookup below is shared.
        if (DeviceUtil.isTablet()) {
            setContentView(DrawableIds.activity_prevent_uninstall_tablet);
        } else {
            setContentView(DrawableIds.activity_prevent_uninstall);
        }
        this.rootLayout = (LinearLayout) findViewById(ViewIds.root_layout);
        Button button = (Button) findViewById(ViewIds.prevent_uninstall_button);
        this.actionButton = button;
        button.setOnClickListener(this.clickListener);
        this.titleView = (TextView) findViewById(ViewIds.prevent_uninstall_title);
        this.subtitleView = (TextView) findViewById(ViewIds.prevent_uninstall_subtitle);
        ((ImageButton) findViewById(ViewIds.prevent_uninstall_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PreventUninstallActivity.this.finish();
            }
        });
        // Must be set before any click, since the click listener reads policy. It also decides
        // which labels are shown next.
        this.policy = new Policy(this);
        if (!this.policy.isAdminActive()) {
            setActivateLabels();
        } else {
            setDeactivateLabels();
        }
        // Runs last, because it needs actionButton and rootLayout already found.
        applyTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause with AdManager2, whose shouldLock() decides in onResume whether the
        // lock check runs.
        AdManager2.markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics newInstance = Analytics.getInstance();
        // The lock check runs only when AdManager2 says a lock is due and an Analytics instance
        // exists.
        if (AdManager2.shouldLock() && newInstance != null) {
            newInstance.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
        }
    }
}
