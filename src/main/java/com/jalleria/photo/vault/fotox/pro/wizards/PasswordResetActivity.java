/*
 * Hosts the password reset screen in a single fragment container and closes on the back key.
 * onCreate inflates the layout, keeps the container and shows PasswordResetFragment through
 * showFragment. Unlike the recovery screen, it has no pause or resume hooks.
 */
package com.jalleria.photo.vault.fotox.pro.wizards;

import app.resources.ViewIds;
import app.resources.DrawableIds;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.PremiumObserver;

import app.lock.ui.PasswordResetFragment;

/**
 * Same pattern as the recovery setup screen, but shows PasswordResetFragment in fragment_container.
 */
public class PasswordResetActivity extends FragmentActivity {
    /**
     * Assigned in onCreate after setContentView, so it is null until then.
     */
    private FrameLayout container;

    public FrameLayout getContainer() {
        return this.container;
    }

    /**
     * A PremiumObserver in fragment_container triggers popBackStack(null, POP_BACK_STACK_INCLUSIVE)
     * first. Each fragment is added to the back stack under "firstlevel".
     */
    public void showFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.findFragmentById(ViewIds.fragment_container) instanceof PremiumObserver) {
            // A null name with POP_BACK_STACK_INCLUSIVE removes every back stack entry before the
            // new fragment replaces the old one.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(ViewIds.fragment_container, fragment);
        transaction.addToBackStack("firstlevel");
        // The transaction is scheduled, not run at once, and commit() throws if the activity state
        // has already been saved.
        transaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Logged on every back event without the DebugFlags check used by the other wizard
            // screens, and finish() runs for both down and up events.
            Log.d("PasswordResetActivity", "Just got KEYCODE_BACK event");
            finish();
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(DrawableIds.activity_password_reset);
        this.container = (FrameLayout) findViewById(ViewIds.fragment_container);
        // showFragment needs the layout set first, because it replaces the view with id
        // fragment_container.
        showFragment(new PasswordResetFragment());
    }
}
