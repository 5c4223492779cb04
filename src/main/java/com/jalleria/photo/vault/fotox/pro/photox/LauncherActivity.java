/*
 * Entry screen that prepares the app and then moves on at once. It runs LaunchSetup, initializes
 * the permission manager, calls AdManager2.resetLock and starts in-app ads for non-premium users.
 * It then opens setup on a first start, the lock screen when a lock is due, or MainActivity. Every
 * path ends in finish, including an exception during startup, which is logged and reported.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.InAppAdManager;

import analytics.Analytics;

import com.jalleria.photo.vault.fotox.pro.wizards.SetupActivity;

import callbacks.ErrorReporter;
import callbacks.AdManager2;

import permissions.PermissionManager;

import startup.LaunchSetup;

public class LauncherActivity extends AppCompatActivity {

    private static final String TAG = "LauncherActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            LaunchSetup.apply(this);
            PermissionManager.INSTANCE.initialize(getApplicationContext());
            // Runs before routeToNextScreen, which asks AdManager2.shouldLock right afterwards.
            AdManager2.resetLock();

            if (!AppPreferences.getInstanceWithContext(this).isPremium()) {
                InAppAdManager.getInstance().start(this);
            }
            routeToNextScreen();
        } catch (Exception e) {
            Log.e(TAG, "onCreate err", e);
            ErrorReporter.report(e);
            finish();
        }
    }

    private void routeToNextScreen() {
        // The first start after the redesign forces theme 1 once, then clears the flag so later
        // starts keep the user's theme.
        if (AppPreferences.getInstanceWithContext(this).isFirstStartAfterRedesign()) {
            AppPreferences.getInstanceWithContext(this).setCurrentTheme(1);
            AppPreferences.getInstanceWithContext(this).setFirstStartAfterRedesignDone();
        }
        if (AppPreferences.getInstanceWithContext(this).isFirstStart()) {
            openSetup();
        } else {
            Analytics analytics = Analytics.getInstance(this);
            // A due lock shows the lock screen and closes without opening the main screen.
            if (AdManager2.shouldLock() && analytics != null) {
                analytics.checkLock("com.smsrobot.zikalazapera", "LauncherActivityzikalazapera");
                finish();
            } else {
                openMain();
            }
        }
    }

    private void openMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward by clearing the activities above it,
        // and EXCLUDE_FROM_RECENTS keeps the new task out of the recent tasks list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        finish();
    }

    private void openSetup() {
        Intent intent = new Intent(getApplicationContext(), SetupActivity.class);
        // SetupActivity receives the "first" extra set to true.
        intent.putExtra("first", true);
        startActivity(intent);
        finish();
    }
}
