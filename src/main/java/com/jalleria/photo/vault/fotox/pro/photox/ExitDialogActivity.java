/*
 * Shows an exit confirmation dialog and reports through its result whether the user confirmed
 * leaving. onCreate picks a full layout or a compact one. The full layout has a logo, a divider
 * and, for non-premium users, a native ad; the compact layout has a themed title. onCreate then
 * wires the confirm, cancel and back actions. While the dialog shows the current ad, native ad
 * preloading is switched off; cancel and back switch it back on, and confirm leaves it off.
 * Pausing and resuming report to AdManager2, which decides whether the lock screen must appear.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.InAppAdManager;

import analytics.Analytics;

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
import com.jalleria.photo.vault.fotox.pro.photodesk.view.DividerView;

import callbacks.ErrorReporter;
import callbacks.AdManager2;

import util.DisplayUtils;

public class ExitDialogActivity extends AppCompatActivity {

    private static final String TAG = "ExitDialogActivity";
    /**
     * Counts how often showNativeAd rescheduled itself while no ad was ready; it is never reset,
     * so its limit of 10 covers the whole life of the activity.
     */
    private int retryCount = 0;
    /**
     * Set only by the confirm button. onDestroy reads it, so the vault locks only for a
     * confirmed exit and not for cancel, back or a configuration teardown.
     */
    private boolean exitConfirmed = false;
    ImageView logoView;
    /**
     * Only the full layout assigns divider and logoView; in the compact layout both stay null.
     */
    private DividerView divider;
    /**
     * Only the compact layout assigns titleView, which applyTitleColor needs.
     */
    private TextView titleView;
    private Button actionButton;

    /**
     * Returns RESULT_OK; unlike cancel and back, it does not turn native ad preloading back on.
     */
    private void onConfirmClick(View v) {
        exitConfirmed = true;
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onCancelClick(View v) {
        closeWithPreloadReset();
    }

    /**
     * Shared by the cancel button and the back handler. It returns RESULT_CANCELED and re-enables
     * the preloading that onCreate switched off. Any exception from the ad manager is swallowed so
     * the dialog still closes.
     */
    private void closeWithPreloadReset() {
        setResult(Activity.RESULT_CANCELED);
        try {
            InAppAdManager manager = InAppAdManager.getInstance();
            if (manager.adManager != null) {
                manager.adManager.setNativeAdPreloading(true);
            }
        } catch (Exception ignored) {
            // ignore
        }
        finish();
    }

    /**
     * Method references bound when the activity is constructed; onCreate attaches them to the two
     * buttons.
     */
    View.OnClickListener confirmListener = this::onConfirmClick;
    View.OnClickListener cancelListener = this::onCancelClick;

    /**
     * The callback is enabled from the start, so every back press goes through
     * closeWithPreloadReset instead of the default finish, and preloading is reset on that path
     * too.
     */
    private void registerBackPressHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeWithPreloadReset();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);
    }

    /**
     * Binds the views of the native ad layout to the title, body, icon, media and call-to-action
     * assets; showNativeAd renders a MaxAd into the returned view.
     */
    private MaxNativeAdView buildNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(app.resources.DrawableIds.max_native_ad)
                .setTitleTextViewId(app.resources.ViewIds.native_ad_title)
                .setBodyTextViewId(app.resources.ViewIds.native_ad_body)
                .setIconImageViewId(app.resources.ViewIds.native_ad_icon)
                .setMediaContentViewGroupId(app.resources.ViewIds.native_ad_media)
                .setCallToActionButtonId(app.resources.ViewIds.native_ad_call_to_action)
                .build();
        return new MaxNativeAdView(binder, this);
    }

    /**
     * Inflates the layout for a GamNativeAdModel's NativeAd, registers each asset view, fills in
     * the text and icon, then swaps the result into the container. A null ad leaves the container
     * untouched. Errors from inflating, from missing views or from wrong view types are logged and
     * reported rather than crashing the dialog.
     */
    private void populateNativeAdView(NativeAd nativeAd, final LayoutInflater inflater,
                                      final RelativeLayout container) {
        if (nativeAd == null) {
            return;
        }
        try {
            NativeAdView adView = (NativeAdView) inflater.inflate(app.resources.DrawableIds.gam_native_ad, null);
            adView.setMediaView((MediaView) adView.findViewById(app.resources.ViewIds.native_ad_media));
            adView.setHeadlineView(adView.findViewById(app.resources.ViewIds.native_ad_title));
            adView.setBodyView(adView.findViewById(app.resources.ViewIds.native_ad_body));
            adView.setCallToActionView(adView.findViewById(app.resources.ViewIds.native_ad_call_to_action));
            adView.setIconView(adView.findViewById(app.resources.ViewIds.native_ad_icon));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            NativeAd.Image iconImage = nativeAd.getIcon();
            // An ad without an icon keeps whatever image the layout's icon view already has.
            if (iconImage != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(iconImage.getDrawable());
            }
            // setNativeAd comes only after every asset view is registered and filled, so the ad is
            // attached to the finished view.
            adView.setNativeAd(nativeAd);
            container.removeAllViews();
            container.addView(adView);
        } catch (Throwable t) {
            Log.e(TAG, "populateNativeAdView err", t);
            ErrorReporter.report(t);
        }
    }

    /**
     * Themes 5 and 10 color the title with the accent color; every other value, including any
     * outside 1 to 10, uses the background color. It needs titleView, so it runs only for the
     * compact layout.
     */
    private void applyTitleColor() {
        int themeId = AppPreferences.getInstance().getCurrentTheme();
        int baseColor = AppPreferences.getInstance().getBackgroundColor();
        int accentColor = AppPreferences.getInstance().getAccentColor();
        switch (themeId) {
            case 1:
            case 6:
            case 7:
            case 8:
                titleView.setTextColor(baseColor);
                break;
            case 2:
                titleView.setTextColor(baseColor);
                break;
            case 3:
                titleView.setTextColor(baseColor);
                break;
            case 4:
                titleView.setTextColor(baseColor);
                break;
            case 5:
                titleView.setTextColor(accentColor);
                break;
            case 9:
                titleView.setTextColor(baseColor);
                break;
            case 10:
                titleView.setTextColor(accentColor);
                break;
            default:
                titleView.setTextColor(baseColor);
                break;
        }
    }

    /**
     * Needs actionButton already set; onCreate calls it right after finding the confirm button.
     */
    private void applyButtonBackground() {
        int themeStyle = AppPreferences.getInstance().getThemeStyleRes();
        actionButton.setBackgroundResource(themeStyle);
    }

    /**
     * Makes the divider visible, then renders the ad the manager holds into the ad container,
     * replacing anything already there. Without an ad manager it returns and never retries. While
     * the ad is not yet a NativeAdModel, it reschedules itself every 500 ms. retryCount is 0 to 9
     * on the calls that reschedule, so there are at most 10 retries, about 5 seconds, before it
     * gives up with the divider still shown.
     */
    private void showNativeAd() {
        divider.setVisibility(View.VISIBLE);
        if (InAppAdManager.getInstance().adManager == null) {
            return;
        }
        AdModel nativeModel = InAppAdManager.getInstance().adManager.getNativeAd();
        if (nativeModel instanceof NativeAdModel) {
            NativeAdModel model = (NativeAdModel) nativeModel;
            RelativeLayout adContainer = (RelativeLayout) findViewById(app.resources.ViewIds.native_ad_container);
            if (model instanceof ApplovinNativeAdModel) {
                MaxNativeAdView adView = buildNativeAdView();
                ApplovinNativeAdModel maxModel = (ApplovinNativeAdModel) model;
                MaxAd maxAd = maxModel.getAd();
                // A null MaxAd still puts the empty bound view into the container.
                if (maxAd != null) {
                    InAppAdManager.getInstance().adManager.renderCustomTemplate(adView, maxAd);
                    adView.renderCustomNativeAdView(maxAd.getNativeAd());
                }
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else if (model instanceof GamNativeAdModel) {
                GamNativeAdModel gamModel = (GamNativeAdModel) model;
                NativeAd gamNative = gamModel.getAd();
                populateNativeAdView(gamNative, getLayoutInflater(), adContainer);
            }
        } else {
            // Native ad not ready yet; retry a limited number of times
            if (retryCount++ < 10) {
                // The Handler posts to the looper of the thread that creates it; the first call
                // comes from onCreate on the main thread, so every retry runs there too.
                Handler handler = new Handler();
                handler.postDelayed(() -> showNativeAd(), 500L);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults the result to canceled, so any close other than confirm, including the system
        // finishing the activity, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // Tablets get the full layout when DisplayUtils reports a height above 400; phones get it
        // only in portrait. Every other case gets the compact layout.
        boolean isTabletMode = getResources().getBoolean(app.resources.BoolRes.is_tablet);
        if (isTabletMode) {
            Point screenSize = DisplayUtils.getScreenSize(this);
            if (screenSize.y > 400) {
                setContentView(app.resources.DrawableIds.exit_dialog);
                logoView = findViewById(app.resources.ViewIds.exit_logo);
                divider = findViewById(app.resources.ViewIds.exit_divider);
                // Premium users, and any case without an ad manager, hide the divider and show no
                // ad.
                if (!AppPreferences.getInstance().isPremium()) {
                    if (InAppAdManager.getInstance().adManager != null) {
                        InAppAdManager.getInstance().adManager.setNativeAdPreloading(false);
                        showNativeAd();
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    divider.setVisibility(View.GONE);
                }
            } else {
                setContentView(app.resources.DrawableIds.exit_dialog_compact);
                titleView = findViewById(app.resources.ViewIds.exit_title);
                applyTitleColor();
            }
        } else {
            // Same full-or-compact choice as the tablet branch, this time decided by orientation.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(app.resources.DrawableIds.exit_dialog);
                logoView = findViewById(app.resources.ViewIds.exit_logo);
                divider = findViewById(app.resources.ViewIds.exit_divider);
                if (!AppPreferences.getInstance().isPremium()) {
                    if (InAppAdManager.getInstance().adManager != null) {
                        InAppAdManager.getInstance().adManager.setNativeAdPreloading(false);
                        showNativeAd();
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    divider.setVisibility(View.GONE);
                }
            } else {
                setContentView(app.resources.DrawableIds.exit_dialog_compact);
                titleView = findViewById(app.resources.ViewIds.exit_title);
                applyTitleColor();
            }
        }

        // These lookups run for either layout, so both layouts must contain the cancel and confirm
        // buttons.
        View cancelButton = findViewById(app.resources.ViewIds.exit_cancel);
        cancelButton.setOnClickListener(cancelListener);
        actionButton = findViewById(app.resources.ViewIds.exit_confirm);
        actionButton.setOnClickListener(confirmListener);
        applyButtonBackground();
        registerBackPressHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitConfirmed) {
            AdManager2.setUnlocked(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause in AdManager2; onResume here and on the other screens then asks its
        // shouldLock.
        AdManager2.markPaused();
    }

    @Override
    protected void onResume() {
        // If super.onResume throws, the error is reported and the dialog closes without the lock
        // check.
        try {
            super.onResume();
        } catch (Exception e) {
            ErrorReporter.report(e);
            finish();
            return;
        }
        Analytics analytics = Analytics.getInstance();
        // A due lock shows the lock screen only when the launcher exists. In every other case,
        // including expired without analytics, the session is marked active.
        if (AdManager2.shouldLock() && analytics != null) {
            analytics.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
        } else {
            AdManager2.resetLock();
        }
    }
}
