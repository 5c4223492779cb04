/*
 * Hosts the password recovery setup screen and ties it into the shared pause and lock tracking.
 * onCreate inflates the layout, keeps the container and shows the fragment through showFragment.
 * onPause records the pause with AdManager2, and onResume asks Analytics to check the lock when
 * AdManager2 reports one is due.
 */
package com.jalleria.photo.vault.fotox.pro.wizards;

import app.resources.ViewIds;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lock.ui.PasswordRecoveryFragment;

import callbacks.AdManager2;
import callbacks.PremiumObserver;

import util.DebugFlags;

import app.resources.DrawableIds;

import analytics.Analytics;

/**
 * Shows PasswordRecoveryFragment in the fragment_container and closes on the back key.
 */
public class PasswordRecoverySetupActivity extends FragmentActivity {
    private FrameLayout container;

    /**
     * popBackStack(null, POP_BACK_STACK_INCLUSIVE) runs first only when the fragment now in
     * fragment_container is a PremiumObserver. Every transaction here goes on the back stack under
     * "firstlevel".
     */
    private void showFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.findFragmentById(ViewIds.fragment_container) instanceof PremiumObserver) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so the
            // premium screen and all entries beneath it are cleared before the replace.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(ViewIds.fragment_container, fragment);
        transaction.addToBackStack("firstlevel");
        // commit() schedules the transaction rather than running it at once, and throws if called
        // after the activity state has been saved.
        transaction.commit();
    }

    public FrameLayout getContainer() {
        return this.container;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The key code alone is checked, so finish() runs for both the down and the up event of a
        // back press, and the event still reaches super afterwards.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (DebugFlags.DEBUG)
                Log.d("PasswordRecoverySetup", "Just got KEYCODE_BACK event");
            finish();
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(DrawableIds.activity_password_recovery_setup);
        // The container is looked up only after setContentView, so getContainer returns null
        // before onCreate.
        this.container = (FrameLayout) findViewById(ViewIds.fragment_container);
        showFragment(new PasswordRecoveryFragment());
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
        // The lock screen shows only when the lock is due and the launcher exists.
        if (AdManager2.shouldLock() && newInstance != null) {
            newInstance.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
        }
    }
}
