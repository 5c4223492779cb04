/*
 * Runs the lock setup wizard and acts as the PatternHost for its steps. onCreate logs the user
 * type by country, initializes PermissionManager, reads the "first" and "reset" extras and picks
 * the start screen: step 7 on first run, together with a session start and a consent request, step
 * 5 in reset mode, otherwise SetupOptionsFragment. PIN and button callbacks go through to the
 * WizardPagerFragment last created by showStep. onResume skips the lock check in first-run and
 * reset modes.
 */
package com.jalleria.photo.vault.fotox.pro.wizards;

import app.resources.DrawableIds;
import app.resources.ViewIds;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.ConfirmStep;
import callbacks.AdManager2;
import callbacks.PatternHost;
import callbacks.PremiumObserver;

import util.DebugFlags;
import util.SessionManager;

import app.lock.ui.SetupOptionsFragment;
import app.lock.ui.WizardPagerFragment;

import app.ads.ConsentHelper;

import analytics.Analytics;

import permissions.PermissionManager;

import util.LocaleUtil;

public class SetupActivity extends FragmentActivity implements PatternHost {
    /**
     * Set only by showStep. showFirstScreen does not replace it, so callbacks go to the last step
     * shown, or are dropped while it is null.
     */
    WizardPagerFragment currentFragment;
    boolean firstRun;
    private FrameLayout container;
    boolean resetMode;

    public SetupActivity() {
        this.firstRun = false;
        this.resetMode = false;
        this.currentFragment = null;
    }

    public FrameLayout getContainer() {
        return this.container;
    }

    public void showFirstScreen() {
        // The options screen goes on the back stack, unlike the steps shown at start-up.
        showFragment(new SetupOptionsFragment(), true);
    }

    /**
     * addToBackStack decides whether the transaction goes on the back stack, and its inverse is
     * passed to newInstance.
     */
    public void showStep(int type, boolean addToBackStack) {
        // For example, showStep(7, false) from onCreate builds newInstance(7, true) and adds no
        // back stack entry.
        this.currentFragment = WizardPagerFragment.newInstance(type, !addToBackStack);
        showFragment(this.currentFragment, addToBackStack);
    }

    /**
     * Unlike the other wizard screens, the back stack entry is optional here.
     * popBackStack(null, POP_BACK_STACK_INCLUSIVE) still runs first when a PremiumObserver is in
     * fragment_container.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.findFragmentById(ViewIds.fragment_container) instanceof PremiumObserver) {
            // A null name with POP_BACK_STACK_INCLUSIVE clears every back stack entry before the
            // replace.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(ViewIds.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack("firstlevel");
        }
        transaction.commit();
    }

    @Override
    public void disableNextButton() {
        WizardPagerFragment wizardPagerFragment = this.currentFragment;
        if (wizardPagerFragment != null) {
            wizardPagerFragment.disableNextButton();
        }
    }

    @Override
    public void onDismissed() {
        WizardPagerFragment wizardPagerFragment = this.currentFragment;
        if (wizardPagerFragment != null) {
            wizardPagerFragment.onDismissed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The key code alone is checked, so finish() runs for both down and up events of a back
        // press.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (DebugFlags.DEBUG)
                Log.d("SetupActivity", "Just got KEYCODE_BACK event");
            finish();
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing, so results are handled by FragmentActivity and its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(DrawableIds.activity_setup);
        // The result stays RESULT_CANCELED unless it is changed later.
        setResult(RESULT_CANCELED);
        String countryCode = LocaleUtil.getCountryCode(this);
        // For example, "US" or "us" logs US_USER, while null, "" or "GB" logs OTHER_USER.
        if (countryCode == null || countryCode.length() <= 0 || !countryCode.equalsIgnoreCase("us")) {
            ConfirmStep.logUserType(this, "OTHER_USER");
        } else {
            ConfirmStep.logUserType(this, "US_USER");
        }
        PermissionManager.INSTANCE.initialize(getApplicationContext());
        this.container = (FrameLayout) findViewById(ViewIds.fragment_container);
        // getExtras() returns null when the intent has no extras, so both flags then keep their
        // default of false.
        BaseBundle extras = getIntent().getExtras();
        if (extras != null) {
            this.firstRun = extras.getBoolean("first", false);
            this.resetMode = extras.getBoolean("reset", false);
        }
        // When both extras are true, first run wins and reset mode is not entered.
        if (this.firstRun) {
            showStep(7, false);
            SessionManager.getInstance().start(this);
            ConsentHelper.requestConsent(this);
        } else if (this.resetMode) {
            showStep(5, false);
        } else {
            showFirstScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause with AdManager2, whose shouldLock() is checked in onResume.
        AdManager2.markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on first run and reset. Any exception from checkLock is logged so resume
        // continues.
        if (this.firstRun || this.resetMode) {
            return;
        }
        Analytics newInstance = Analytics.getInstance();
        if (AdManager2.shouldLock() && newInstance != null) {
            try {
                newInstance.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
            } catch (Exception e) {
                Log.e("SetupActivity", "", e);
            }
        }
    }

    @Override
    public void onPinEntered(char[] pattern) {
        WizardPagerFragment wizardPagerFragment = this.currentFragment;
        if (wizardPagerFragment != null) {
            // The entered pattern goes to the current step, and it is ignored when no step has
            // been shown.
            wizardPagerFragment.onPinEntered(pattern);
        }
    }

    @Override
    public void onPinConfirmed(char[] pattern) {
        WizardPagerFragment wizardPagerFragment = this.currentFragment;
        if (wizardPagerFragment != null) {
            // The confirmed pattern goes to the current step in the same way, and it is ignored
            // while currentFragment is null.
            wizardPagerFragment.onPinConfirmed(pattern);
        }
    }
}
