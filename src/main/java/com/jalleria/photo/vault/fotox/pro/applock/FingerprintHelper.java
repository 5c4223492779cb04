/*
 * Wraps the fingerprint library in a singleton that drives a status icon and a callback. init must
 * run before startListening to set the icon view, the starting error mode, the reset delay and the
 * callback. startListening authenticates only when hardware exists and a finger is enrolled;
 * stopListening cancels and mutes later failure messages. Valid-flagged failures report help text
 * through onHelp once error mode is on. Other failures flash the error icon for 1600 ms and count
 * up. Success shows the success icon and calls onReset after resetDelay milliseconds.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import app.resources.DrawableRes;

import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import callbacks.ErrorReporter;

import fingerprint.AuthListener;
import fingerprint.FailureReason;
import fingerprint.FingerprintAuth;

public class FingerprintHelper {
    /**
     * onHelp receives the library's message and whether any other failures were counted since the
     * last report; onReset fires after a successful scan.
     */
    public interface FingerprintCallback {
        void onHelp(CharSequence sequence, boolean showMessage);
        void onReset();
    }

    /**
     * Set by stopListening so that late valid-flagged failures no longer change the icon or call
     * onHelp.
     */
    private boolean stopped;

    private boolean errorMode;

    /**
     * Counts failures not flagged valid since the last onHelp or success, and reaches onHelp only
     * as errorCount > 0.
     */
    private int errorCount;

    private Runnable resetRunnable;
    private int resetDelay = 0;

    private ImageView iconView;
    private FingerprintCallback callback;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FingerprintHelper instance;
    private FingerprintHelper() {
    }

    public static FingerprintHelper getInstance() {
        if (instance == null) {
            instance = new FingerprintHelper();
        }
        return instance;
    }

    /**
     * Replaces all state from any earlier screen, since the singleton outlives them; errorCount
     * restarts at 0.
     */
    public void init(final ImageView view, final boolean errorMode, final int resetDelay,
                     final FingerprintCallback callback){
        this.iconView = view;
        this.errorMode = errorMode;
        this.resetDelay = resetDelay;
        this.callback = callback;
        this.errorCount = 0;

        resetRunnable = new Runnable() {
            @Override
            public void run() {
                if (iconView != null) {
                    iconView.setImageResource(DrawableRes.ic_fingerprint);
                }
            }
        };
    }

    public boolean isAvailable(){
        return FingerprintAuth.isHardwareAvailable() && FingerprintAuth.hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected(){
        return FingerprintAuth.isHardwareAvailable();
    }

    public void startListening(){
        if (!isAvailable()) {
            return;
        }

        stopped = false;
        try {
            FingerprintAuth.authenticate(new AuthListener() {
                @Override
                public void onFailure(FailureReason result, boolean resultIsValid, CharSequence err, int id, int subId) {
                    // With errorMode false, the first valid failure only turns error mode on; the
                    // next one shows the error icon and calls onHelp.
                    if (resultIsValid) {
                        if (!stopped) {
                            if (errorMode) {
                                if (iconView != null) {
                                    iconView.setImageResource(DrawableRes.ic_fingerprint_error);
                                }
                                if (callback != null) {
                                    callback.onHelp(err, errorCount > 0);
                                }
                                errorCount = 0;
                            } else {
                                // the first such failure only switches error mode on
                                errorMode = true;
                            }
                        }
                    } else {
                        if (iconView != null) {
                            iconView.setImageResource(DrawableRes.ic_fingerprint_error);
                            // Restores the normal icon after 1.6 seconds, unless a success removes
                            // the runnable first.
                            iconView.postDelayed(resetRunnable, 1600);
                        }
                        errorCount++;
                    }
                }

                @Override
                public void onSuccess(int reason) {
                    if (iconView != null) {
                        iconView.removeCallbacks(resetRunnable);
                        iconView.setImageResource(DrawableRes.ic_fingerprint_success);
                    }
                    // new Handler() binds to the calling thread's looper, so this callback must
                    // arrive on a thread that has one.
                    Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onReset();
                            }
                        }
                    }, resetDelay);
                    errorCount = 0;
                }
            });
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        // Runs right after authentication starts, or after it throws, setting the normal icon.
        if(iconView != null) {
            iconView.setImageResource(DrawableRes.ic_fingerprint);
        }
    }

    public void stopListening(){
        stopped = true;
        try {
            FingerprintAuth.cancelAuthentication();
        } catch (Exception e) {
            Log.e("FingerprintHelper", "stopListening err", e);
            ErrorReporter.report(e);
        }
    }
}
