/*
 * Shows a lock screen over a locked app and decides whether to let the user through. onCreate
 * reads the locked package and activity names from the intent extras and picks a screen from the
 * stored lock type: the pattern activity (1), the PIN keypad (2) or the password screen (3).
 * Fingerprint listening and a native ad may be added on top. Every successful check ends in
 * unlockAndLaunch or unlockWithDelay, which either just finish or open MainActivity behind a
 * loading indicator. Failures and back presses end in exitToHome, which can log the exit and then
 * goes to the home screen. The two fingerprint flags are shared state: they control onResume,
 * onPause and onHelp and are kept across recreation in the saved instance state.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.ads.InAppAdManager;

import callbacks.AdManager2;
import callbacks.ErrorReporter;

import util.DebugFlags;
import util.DimenUtil;
import util.KeyboardUtil;
import util.ProgressDialogFragment;

import prefs.PatternPrefs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.pelririx.adssdk.ads.model.ads.AdModel;
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel;
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel;
import com.pelririx.adssdk.ads.model.ads.NativeAdModel;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.LockEventLogger;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.wizards.PasswordResetActivity;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class ActivityLock extends AppCompatActivity
        implements View.OnClickListener, FingerprintHelper.FingerprintCallback {
    /**
     * Both layouts exist only on the password screen (lock type 3); the click handler toggles
     * between them.
     */
    RelativeLayout mainLayout;
    RelativeLayout passwordLayout;
    EditText passwordInput;

    /**
     * Both come from the intent extras in onCreate and are compared with hard-coded values in
     * unlockAndLaunch and unlockWithDelay to choose between finishing and opening MainActivity.
     */
    String lockedPackage;
    String lockedActivity;

    /**
     * Read here only by the debug log at the end of onCreate.
     */
    boolean galleryFlag = false;

    private String appLabel;
    /**
     * Bundle keys under which onSaveInstanceState stores the two fingerprint flags and onCreate
     * reads them back.
     */
    private static final String PIN_WITH_FINGERPRINT_ENABLED = "PIN_WITH_FINGERPRINT_ENABLED";
    private static final String FAKE_CRASH_WITH_FINGERPRINT_ENABLED = "FAKE_CRASH_WITH_FINGERPRINT_ENABLED";

    private EditText pinInput;
    private Button digitButton1;
    private Button digitButton2;
    private Button digitButton3;
    private Button digitButton4;
    private Button digitButton5;
    private Button digitButton6;
    private Button digitButton7;
    private Button digitButton8;
    private Button digitButton9;
    private Button digitButton0;
    FrameLayout backspaceLayout;
    private CardView loadingCard;
    private TextView clearTextView;
    /**
     * Set by setupFingerprint (or restored in onCreate). They decide whether onResume and onPause
     * start and stop the fingerprint helper, and which exit reason onHelp uses.
     */
    private boolean pinWithFingerprintEnabled = false;
    private boolean fakeCrashWithFingerprintEnabled = false;

    /**
     * Counts renderNativeAd retries. The post-increment check against 10 allows at most 10
     * re-posts of 500 ms each, so about 5 seconds of waiting for an ad.
     */
    private int adRetryCount = 0;

    /**
     * Shared by the four buttons of the password screen; each branch either swaps layouts,
     * unlocks, or exits with reason 3, the code used for the password lock type.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // "Forgot" hides the main layout and shows an empty password field with the keyboard
            // raised.
            if (v.getId() == ViewIds.forgotPwdBtn) {
                mainLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                mainLayout.invalidate();
                passwordLayout.invalidate();
                passwordInput.setText("");
                passwordInput.invalidate();
                KeyboardUtil.showKeyboard(getApplicationContext(), passwordInput);
            } else if (v.getId() == ViewIds.exitBtn) {
                exitToHome(3, null, true);
            } else if (v.getId() == ViewIds.continueBtn) {
                // The typed text is compared case-insensitively with the stored PIN code, so the
                // password screen checks the same stored secret as the keypad; a wrong entry is
                // passed to exitToHome.
                String password = passwordInput.getText().toString();
                String pwd = AppPreferences.getInstanceWithContext(ActivityLock.this).getPinCode();
                if (password.equalsIgnoreCase(pwd)) {
                    unlockAndLaunch();
                } else {
                    exitToHome(3, password, true);
                }
            } else if (v.getId() == ViewIds.forgotApologizeBtn) {
                exitToHome(3, null, true);
            }
        }
    };
    /**
     * Long-pressing the caption opens the password reset screen; openPasswordReset returns false,
     * so the long click is reported as not consumed.
     */
    View.OnLongClickListener titleLongClickListener = this::openPasswordReset;

    private MaxNativeAdView buildApplovinAdView() {
        // Maps the view ids of the native ad layout to the title, body, icon, media and
        // call-to-action slots that the SDK fills when rendering.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(LayoutIds.applovin_native_ad_layout)
                .setTitleTextViewId(ViewIds.ad_headline)
                .setBodyTextViewId(ViewIds.ad_body)
                .setIconImageViewId(ViewIds.ad_app_icon)
                .setMediaContentViewGroupId(ViewIds.ad_media)
                .setCallToActionButtonId(ViewIds.ad_call_to_action)
                .build();
        return new MaxNativeAdView(binder, this);
    }

    /**
     * Produces the name shown in captions and passed on to the pattern activity and the exit
     * logger. For one hard-coded package it uses a string resource instead of asking the package
     * manager.
     */
    private String getAppLabel(String packageName) {
        if (packageName.contentEquals("com.smsrobot.zikalazapera")) {
            return getString(StringIds.zikalazapera_name);
        } else {
            PackageManager pm = getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // If the package is not installed, NameNotFoundException is swallowed and leaves
            // applicationInfo null, so the label falls back to "(unknown)".
            String applicationName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
            return applicationName;
        }
    }

    private void setupPasswordScreen () {
        setContentView(LayoutIds.my_locker_password);
        TextView forgotTextView = (TextView)findViewById(ViewIds.forgotCaption);
        String forgotLabel = getString(StringIds.give_password, appLabel);
        forgotTextView.setOnLongClickListener(titleLongClickListener);
        mainLayout = findViewById(ViewIds.forgetLayout);
        passwordLayout = findViewById(ViewIds.passwordLayout);
        Button forgotButton = (Button)findViewById(ViewIds.forgotPwdBtn);
        forgotButton.setOnClickListener(buttonClickListener);
        Button exitButton = (Button)findViewById(ViewIds.exitBtn);
        exitButton.setOnClickListener(buttonClickListener);
        Button continueButton = (Button)findViewById(ViewIds.continueBtn);
        continueButton.setOnClickListener(buttonClickListener);
        Button forgotApologizeButton = (Button)findViewById(ViewIds.forgotApologizeBtn);
        forgotApologizeButton.setOnClickListener(buttonClickListener);
        passwordInput = (EditText)findViewById(ViewIds.inputPwdTxt);
        forgotTextView.setText(forgotLabel);
        // The loading card stays hidden until an unlock shows it on Android 12 and later.
        loadingCard = findViewById(ViewIds.loadingCard);
        loadingCard.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the fingerprint preference is on, and then acts by lock type: PIN mode
     * needs the fingerprint icon in the layout, while password mode listens without an icon.
     * firstRun is passed through to the helper.
     */
    private void setupFingerprint(boolean firstRun) {
        if (AppPreferences.getInstanceWithContext(this).isLockWithFingerprint()) {
            if (AppPreferences.getInstanceWithContext(this).getLockType() == 2) {
                ImageView fingerprintImageView = (ImageView)findViewById(ViewIds.fingerprintImage);
                if (fingerprintImageView != null) {
                    if (FingerprintHelper.getInstance().isAvailable()) {
                        pinWithFingerprintEnabled = true;
                        fingerprintImageView.setImageResource(DrawableIds.ic_fingerprint_green_24dp);
                        fingerprintImageView.setVisibility(View.VISIBLE);
                        // The PIN screen passes 500 here and the password screen passes 200; the
                        // helper reports back through onReset and onHelp.
                        FingerprintHelper.getInstance().init(fingerprintImageView, firstRun, 500, this);
                    } else {
                        pinWithFingerprintEnabled = false;
                        fingerprintImageView.setVisibility(View.GONE);
                        // Turning the preference off is persisted, so later launches skip
                        // fingerprint setup until it is enabled again.
                        AppPreferences.getInstanceWithContext(this).setLockWithFingerprint(false);
                    }
                } else {
                    pinWithFingerprintEnabled = false;
                }
            } else if (AppPreferences.getInstanceWithContext(this).getLockType() == 3) {
                if (FingerprintHelper.getInstance().isAvailable()) {
                    fakeCrashWithFingerprintEnabled = true;
                    FingerprintHelper.getInstance().init(null, firstRun, 200, this);
                } else {
                    fakeCrashWithFingerprintEnabled = false;
                    AppPreferences.getInstanceWithContext(this).setLockWithFingerprint(false);
                }
            }
        } else {
            pinWithFingerprintEnabled = false;
            fakeCrashWithFingerprintEnabled = false;
        }
    }

    /**
     * Builds the keypad and reports whether the layout could be inflated; onCreate finishes the
     * activity on false.
     */
    private boolean setupPinScreen() {
        try {
            setContentView(LayoutIds.my_locker_pin);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        } catch (VerifyError e) {
            ErrorReporter.report(e);
            return false;
        }

        pinInput = findViewById(ViewIds.pinInput);
        // don't show the virtual keyboard
        pinInput.requestFocus();
        // With no key listener the field ignores typing, so digits arrive only through
        // appendPinDigit from the on-screen buttons.
        pinInput.setKeyListener(null);

        RelativeLayout lockerBackground = findViewById(ViewIds.lockerBackground);

        DimenUtil.applyWindowInsets(this,
                lockerBackground,
                false, ColorRes.white,
                true,
                false, ColorRes.white,
                true);

        // Each button's own text is the digit that onClick appends, so the keys are defined by the
        // layout's labels.
        digitButton1 = findViewById(ViewIds.digitButton1);
        digitButton2 = findViewById(ViewIds.digitButton2);
        digitButton3 = findViewById(ViewIds.digitButton3);
        digitButton4 = findViewById(ViewIds.digitButton4);
        digitButton5 = findViewById(ViewIds.digitButton5);
        digitButton6 = findViewById(ViewIds.digitButton6);
        digitButton7 = findViewById(ViewIds.digitButton7);
        digitButton8 = findViewById(ViewIds.digitButton8);
        digitButton9 = findViewById(ViewIds.digitButton9);
        digitButton0 = findViewById(ViewIds.digitButton0);
        ImageButton backspaceButton = findViewById(ViewIds.backspaceButton);
        backspaceButton.setOnClickListener(this);
        backspaceLayout = findViewById(ViewIds.backspaceLayout);

        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
        digitButton0.setOnClickListener(this);
        // A tap on the backspace layout removes the last digit in onClick, while the backspace
        // button opens the password reset screen.
        backspaceLayout.setOnClickListener(this);
        clearTextView = findViewById(ViewIds.lockClearTextView);
        clearTextView.setOnClickListener(this::clearPinInput);

        loadingCard = findViewById(ViewIds.loadingCard);
        loadingCard.setVisibility(View.GONE);
        // Runs after the views are looked up, because applyThemeColors skips any view that is
        // still null.
        applyThemeColors();
        return true;
    }

    /**
     * Hands checking over to the pattern activity and waits for its result under request code 2 in
     * onActivityResult.
     */
    private void launchPatternLock() {
        // On Android 12 and later a layout is set here so that loadingCard exists when
        // showLoadingAndOpen runs later. On older versions no layout is set and the progress
        // dialog is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setContentView(LayoutIds.activity_password);
            loadingCard = findViewById(ViewIds.loadingCard);
            loadingCard.setVisibility(View.GONE);
        }
        // Copies the visible-pattern preference into the pattern library's display settings before
        // the activity starts, so it reads the current value.
        if (AppPreferences.getInstanceWithContext(this).isVisiblePattern()) {
            PatternPrefs.DisplaySettings.setHidePattern(this, false);
        } else {
            PatternPrefs.DisplaySettings.setHidePattern(this, true);
        }

        char[] pattern = AppPreferences.getInstanceWithContext(this).getUnlockPattern().toCharArray();

        Intent intent = new Intent(LockPatternActivity.s,
                null, this,
                LockPatternActivity.class);
        intent.putExtra(LockPatternActivity.w, pattern);

        intent.putExtra(LockPatternActivity.x, "true");
        intent.putExtra(LockPatternActivity.y, appLabel);
        startActivityForResult(intent, 2);
    }

    private void clearPinInput(View view) {
        if (pinInput != null) {
            pinInput.setText("");
        }
    }

    /**
     * Used both as the caption's long-click handler and, through onClick, by the backspace button.
     */
    private boolean openPasswordReset(View v) {
        Intent setIntent = new Intent(getApplicationContext(), PasswordResetActivity.class);
        startActivity(setIntent);
        return false;
    }

    private void openMainActivity() {
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        // The new task is excluded from recents and clears any activities above MainActivity.
        // finish runs even when the start fails, so the lock screen never stays open after an
        // unlock.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(mainActivity);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        finish();
    }

    /**
     * Shows a loading indicator and then opens MainActivity. Android 12+ uses the in-layout card;
     * older versions use a non-cancelable progress dialog tagged so onDestroy can find it.
     */
    private void showLoadingAndOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (loadingCard != null) {
                loadingCard.setVisibility(View.VISIBLE);
            }
        } else {
            boolean cancelable = false;
            ProgressDialogFragment progressFragment;

            try {
                progressFragment = ProgressDialogFragment.newInstance(0,
                        StringIds.loading_application, false, cancelable);
                // show throws IllegalStateException once the state is saved; that is swallowed so
                // the open still goes ahead without the dialog.
                progressFragment.show(getSupportFragmentManager(), "start_app_progress_dialog");
            } catch (IllegalStateException e) {
            }
        }
        scheduleOpenMain();
    }

    /**
     * Fills the ad layout's headline, body, call-to-action and icon views from the ad, then
     * replaces whatever the container held.
     */
    private void populateNativeAdView(NativeAd nativeAd, LayoutInflater inflater, FrameLayout adLayout) {
        if (nativeAd == null) return;
        try {
            NativeAdView adView = (NativeAdView) inflater.inflate(LayoutIds.gam_native_ad_layout, null);

            adView.setMediaView((MediaView) adView.findViewById(ViewIds.ad_media));
            adView.setHeadlineView(adView.findViewById(ViewIds.ad_headline));
            adView.setBodyView(adView.findViewById(ViewIds.ad_body));
            adView.setCallToActionView(adView.findViewById(ViewIds.ad_call_to_action));
            adView.setIconView(adView.findViewById(ViewIds.ad_app_icon));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            com.google.android.gms.ads.nativead.NativeAd.Image icon = nativeAd.getIcon();
            // The icon is optional; without one the icon view keeps its layout default.
            if (icon != null)
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());

            // Registers the ad only after its asset views are set and filled.
            adView.setNativeAd(nativeAd);
            adLayout.removeAllViews();
            adLayout.addView(adView);
        } catch (Throwable t) {
            Log.e("ActivityLock", "populateNativeAdView err", t);
            ErrorReporter.report(t);
        }
    }

    /**
     * Maps the stored theme number to a background for the backspace area and applies the stored
     * text color to the PIN field and the clear label. For example, theme 4 gives
     * esmerald_lining_password, while 0 or 11 fall to the default, the same drawable as theme 1.
     */
    private void applyThemeColors() {
        int theme = AppPreferences.getInstanceWithContext(this).getCurrentTheme();
        int textColor = AppPreferences.getInstanceWithContext(this).getTextColor();
        int backgroundDrawable;
        switch (theme) {
            case 1:
                backgroundDrawable = DrawableIds.chrome_password;
                break;
            case 2:
                backgroundDrawable = DrawableIds.black_lg_password;
                break;
            case 3:
                backgroundDrawable = DrawableIds.light_lg_password;
                break;
            case 4:
                backgroundDrawable = DrawableIds.esmerald_lining_password;
                break;
            case 5:
                backgroundDrawable = DrawableIds.carbon_lining_password;
                break;
            case 6:
                backgroundDrawable = DrawableIds.picnic_lining_password;
                break;
            case 7:
                backgroundDrawable = DrawableIds.spring_lining_password;
                break;
            case 8:
                backgroundDrawable = DrawableIds.roses_lining_password;
                break;
            case 9:
                backgroundDrawable = DrawableIds.green_brush_password;
                break;
            case 10:
                backgroundDrawable = DrawableIds.giftbox_lining_password;
                break;
            default:
                backgroundDrawable = DrawableIds.chrome_password;
                break;
        }
        if (backspaceLayout != null) {
            backspaceLayout.setBackground(ContextCompat.getDrawable(this, backgroundDrawable));
        }

        if (pinInput != null) {
            pinInput.setTextColor(textColor);
        }
        if (clearTextView != null) {
            clearTextView.setTextColor(textColor);
        }
    }

    /**
     * Puts the ad manager's current native ad into the ad container, choosing a builder by ad
     * model type; if no native model is ready yet it re-posts itself.
     */
    private void renderNativeAd() {
        // Without an ad manager it returns without scheduling a retry.
        if (InAppAdManager.getInstance().adManager == null) return;
        AdModel adModel = InAppAdManager.getInstance().adManager.getNativeAd();

        if (adModel instanceof NativeAdModel) {
            NativeAdModel nativeAdModel = (NativeAdModel) adModel;
            FrameLayout adLayout = findViewById(ViewIds.nativeAdContainer);

            if (nativeAdModel instanceof ApplovinNativeAdModel) {
                MaxNativeAdView nativeAdView = buildApplovinAdView();

                MaxAd ad = ((ApplovinNativeAdModel) nativeAdModel).getAd();
                // If the model holds no ad, the empty view is still placed in the container.
                if (ad != null) {
                    InAppAdManager.getInstance().adManager.renderCustomTemplate(nativeAdView, ad);
                    nativeAdView.renderCustomNativeAdView(ad.getNativeAd());
                }

                adLayout.removeAllViews();
                adLayout.addView(nativeAdView);

            } else if (nativeAdModel instanceof GamNativeAdModel) {
                populateNativeAdView(((GamNativeAdModel) nativeAdModel).getAd(),
                        getLayoutInflater(), adLayout);
            }

        } else if (adRetryCount++ < 10) {
            // check again after 500 ms
            new Handler().postDelayed(ActivityLock.this::renderNativeAd, 500);
        }
    }

    private void scheduleOpenMain() {
        // Posting to the main looper runs openMainActivity only after the current callback
        // returns, so the loading card or dialog shown just before can appear first.
        new Handler().post(this::openMainActivity);
    }

    /**
     * The reason code follows the lock type that failed: 1 for pattern, 2 for PIN or its
     * fingerprint, 3 for the password screen. When the flag is set, the exit first goes to
     * LockEventLogger.handleExit with that reason, the entered text (or null) and the app label.
     */
    private void exitToHome(int reason, String enteredPwd, boolean show_exit_ad) {
        if (show_exit_ad) {
            LockEventLogger.getInstance(this).handleExit(this, reason, enteredPwd, appLabel);
        }
        // return to the home screen
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // If no home activity can be resolved, the intent is wrapped in a chooser, which
                // needs NEW_TASK to start.
                i = Intent.createChooser(i, "");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        // Runs even after a failed start, so every exit closes the lock screen.
        finish();
    }

    /**
     * Runs after a correct PIN or password and on the fingerprint reset callback. It shows loading
     * and opens MainActivity only for the marker activity name; for anything else it just
     * finishes.
     */
    private void unlockAndLaunch() {
        if (lockedPackage.contentEquals("com.smsrobot.zikalazapera")) {
            // For the hard-coded package, AdManager2 is also marked unlocked and has its lock
            // reset before any launch happens.
            AdManager2.setUnlocked(true);
            AdManager2.resetLock();
        }

        if (lockedActivity.contentEquals("LauncherActivityzikalazapera")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (loadingCard != null) {
                    loadingCard.setVisibility(View.VISIBLE);
                }
            } else {
                boolean cancelable = false;
                ProgressDialogFragment progressFragment;

                try {
                    progressFragment = ProgressDialogFragment.newInstance(0,
                            StringIds.loading_application, false, cancelable);
                    progressFragment.show(getSupportFragmentManager(), "start_app_progress_dialog");
                } catch (IllegalStateException e) {
                }
            }
            scheduleOpenMain();
        } else {
            finish();
        }
    }

    /**
     * Reaches the same decision as unlockAndLaunch but, after a pattern result, defers the
     * loading-and-open step 30 ms through a handler.
     */
    private void unlockWithDelay() {
        if (lockedPackage.contentEquals("com.smsrobot.zikalazapera")) {
            AdManager2.setUnlocked(true);
            AdManager2.resetLock();
        }

        if (lockedActivity.contentEquals("LauncherActivityzikalazapera")) {
            new Handler().postDelayed(this::showLoadingAndOpen, 30);
        } else {
            finish();
        }
    }

    /**
     * FingerprintHelper callback; it unlocks exactly as a correct PIN would.
     */
    @Override
    public void onReset() {
        unlockAndLaunch();
    }

    @Override
    public void onHelp(CharSequence helpString, boolean firstTime) {
        if (firstTime) {
            if (pinWithFingerprintEnabled) {
                exitToHome(2, null, true);
            } else if (fakeCrashWithFingerprintEnabled) {
                exitToHome(3, null, true);
            }
        } else {
            if (pinWithFingerprintEnabled) {
                String message = getString(StringIds.fingerprint) + ": " + helpString;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appends one digit and checks the PIN once it reaches four characters. For example, "12" plus
     * "3" just shows "123", while "123" plus "4" gives "1234" and compares it with the stored
     * code. A match unlocks; a mismatch clears the field and exits with reason 2. Longer input is
     * ignored.
     */
    void appendPinDigit(String text) {
        try {
            String pin = pinInput.getText().toString();
            pin += text;
            int len = pin.length();

            if (len < 4) {
                pinInput.setText(pin);
            } else if (len == 4) {
                pinInput.setText(pin);
                // unlock if PIN is correct
                if (pin.equalsIgnoreCase(AppPreferences.getInstanceWithContext(this).getPinCode())) {
                    unlockAndLaunch();
                } else {
                    pinInput.setText("");
                    exitToHome(2, pin, true);
                }
            }
        } catch (Exception e) {
            Log.e("ActivityLock", "setPassword err", e);
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2, the pattern activity started by launchPatternLock, is handled.
        if (requestCode == 2) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    unlockWithDelay();
                    if (DebugFlags.DEBUG) {
                        Log.d("ActivityLock", "PATTERN LOCK TEST PASSED");
                    }
                    break;
                // Result code 4 exits with exit logging; any other non-OK result, such as a
                // cancel, exits without it.
                case 4:
                    exitToHome(1, null, true);
                    break;
                default:
                    exitToHome(1, null, false);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Passes the lock type as the reason, which matches the codes used by the other exits.
        exitToHome(AppPreferences.getInstanceWithContext(this).getLockType(), null, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.backspaceButton) {
            startActivity(new Intent(getApplicationContext(), PasswordResetActivity.class));
        } else if (v.getId() == ViewIds.digitButton1) {
            appendPinDigit(digitButton1.getText().toString());
        } else if (v.getId() == ViewIds.digitButton2) {
            appendPinDigit(digitButton2.getText().toString());
        } else if (v.getId() == ViewIds.digitButton3) {
            appendPinDigit(digitButton3.getText().toString());
        } else if (v.getId() == ViewIds.digitButton4) {
            appendPinDigit(digitButton4.getText().toString());
        } else if (v.getId() == ViewIds.digitButton5) {
            appendPinDigit(digitButton5.getText().toString());
        } else if (v.getId() == ViewIds.digitButton6) {
            appendPinDigit(digitButton6.getText().toString());
        } else if (v.getId() == ViewIds.digitButton7) {
            appendPinDigit(digitButton7.getText().toString());
        } else if (v.getId() == ViewIds.digitButton8) {
            appendPinDigit(digitButton8.getText().toString());
        } else if (v.getId() == ViewIds.digitButton9) {
            appendPinDigit(digitButton9.getText().toString());
        } else if (v.getId() == ViewIds.digitButton0) {
            appendPinDigit(digitButton0.getText().toString());
        } else if (v.getId() == ViewIds.backspaceLayout) {
            // trim PIN
            String pin = pinInput.getText().toString();
            int len = pin.length();
            if (len > 0) {
                pin = pin.substring(0, len - 1);
                pinInput.setText(pin);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the superclass fails, the error is reported and the activity finishes before any
        // extras are read.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            ErrorReporter.report(e);
            finish();
            return;
        }
        // process intent
        Intent i = getIntent();
        // The extras are expected to carry both names; lockedPackage must be set before
        // getAppLabel and the unlock methods use it.
        Bundle b = i.getExtras();
        lockedPackage = b.getString("locked package name");
        lockedActivity = b.getString("locked activity name");
        appLabel = getAppLabel(lockedPackage);

        // A null saved state means a fresh start; the flag is also passed on to the fingerprint
        // helper.
        boolean firstRun = savedInstanceState == null;

        if (!firstRun) {
            // Restored flags may be overwritten by setupFingerprint for lock types 2 and 3, but
            // they stay as restored for the pattern lock.
            pinWithFingerprintEnabled = savedInstanceState.getBoolean(PIN_WITH_FINGERPRINT_ENABLED, false);
            fakeCrashWithFingerprintEnabled = savedInstanceState.getBoolean(FAKE_CRASH_WITH_FINGERPRINT_ENABLED, false);
        }

        if (AppPreferences.getInstanceWithContext(this).getLockType() == 1) {
            launchPatternLock();
        } else if (AppPreferences.getInstanceWithContext(this).getLockType() == 2) {
            boolean success = setupPinScreen();
            if (success) {
                setupFingerprint(firstRun);
                // The ad is requested only in portrait, for non-premium users, and when the lock
                // screen ad setting equals 1.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // portrait orientation
                    if (!AppPreferences.getInstanceWithContext(this).isPremium() &&
                            AppPreferences.getInstanceWithContext(this).getLockScreenAd() == 1) {
                        renderNativeAd();
                    }
                }
            } else {
                finish();
            }
        } else if (AppPreferences.getInstanceWithContext(this).getLockType() == 3) {
            setupPasswordScreen();
            setupFingerprint(firstRun);
        }

        if (DebugFlags.DEBUG) {
            Log.d("ActivityLock", "GalleryFlagL: " + galleryFlag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Android R and earlier are the versions that use the progress dialog instead of the
        // loading card, so only there is a leftover dialog dismissed, allowing state loss because
        // the activity is already being destroyed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("start_app_progress_dialog");
            if (f instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening stops whenever the screen is hidden and restarts in onResume, under the same
        // two flags.
        if (pinWithFingerprintEnabled || fakeCrashWithFingerprintEnabled) {
            FingerprintHelper.getInstance().stopListening();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            ErrorReporter.report(e);
            finish();
            return;
        }
        if (pinWithFingerprintEnabled || fakeCrashWithFingerprintEnabled) {
            FingerprintHelper.getInstance().startListening();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saved so that a recreated activity knows which fingerprint mode was active before
        // setupFingerprint runs again.
        savedInstanceState.putBoolean(PIN_WITH_FINGERPRINT_ENABLED, pinWithFingerprintEnabled);
        savedInstanceState.putBoolean(FAKE_CRASH_WITH_FINGERPRINT_ENABLED, fakeCrashWithFingerprintEnabled);
    }
}
