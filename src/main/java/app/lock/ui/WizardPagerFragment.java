/*
 * Runs a multi-page setup wizard inside a ViewPager, where a numeric wizard type decides which
 * pages appear, how Next and Back behave, and what is saved at the end. Child pages report back
 * through the callback interfaces. Those callbacks update pinStage, enable or dim the Next button,
 * or move the pager on. handleNext checks the current page and carries a PinResult forward in
 * stepResult. The last Next press writes the PIN or pattern, the lock type and, for types 5 and 7,
 * the recovery data into AppPreferences, then finishes the host activity. A page-change listener
 * keeps currentPage, the button labels and the light or dark bar look in step with the page shown.
 */
package app.lock.ui;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.MenuIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.ads.InAppAdManager;

import callbacks.ErrorReporter;
import callbacks.NavigationHost;
import callbacks.PatternHost;
import callbacks.PremiumObserver;
import callbacks.WorkScheduler;


import lockpattern.LockPatternFragment;

import media.MediaInputStream;
import media.storage.MediaFileUtils;

import util.DimenUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel;
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel;
import com.pelririx.adssdk.ads.model.ads.NativeAdModel;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;
import com.jalleria.photo.vault.fotox.pro.wizards.NonSwipeableViewPager;
import com.jalleria.photo.vault.fotox.pro.wizards.SetupActivity;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the callback interfaces so its child pages can call back into it. wizardType and
 * firstStart are static fields set from the arguments in onCreateView and read by the adapter, so
 * a newer instance overwrites the values an older one is still using.
 */
public class WizardPagerFragment extends Fragment
        implements PremiumObserver, PatternHost, NavigationHost, PermissionGrantListener {

    /**
     * Static field written in onCreateView from the "firststart" argument. It is passed to most
     * page fragments, and at the end of types 5 and 7 it decides whether welcome files are created
     * and MainActivity is started.
     */
    public static boolean firstStart;

    private WizardPagerAdapter pagerAdapter;
    private NonSwipeableViewPager pager;
    private LinearLayout bottomBar;
    private FrameLayout nextButton;
    private LinearLayout backButton;
    private TextView secondaryText;
    private TextView primaryText;
    private ImageView actionIcon;
    /**
     * Index of the page shown. Only the page-change listener writes it, and advanceFlow,
     * advanceLegacyFlow, handleNext and handleBack all branch on it.
     */
    private int currentPage;

    /**
     * Used by type 2 only. Each getItem call for page 0 or 1 while pinStage is 0 or 1 creates a
     * new LockPatternFragment and replaces this reference, and handleNext calls continueOrFinish
     * on whichever one was created last.
     */
    LockPatternFragment pinInput = null;
    /**
     * The pattern received in onPinConfirmed, kept as a String and saved with setUnlockPattern
     * when type 2 finishes.
     */
    String enteredPin;
    /**
     * Set to 0 before any entry, 1 after onPinEntered and 2 after onPinConfirmed. getItem uses it
     * to decide whether to build pattern pages, and handleNext uses it to choose labels.
     */
    int pinStage = 0;

    /**
     * Result of the last step that passed its check. Each step hands it to the next page's
     * checkPin or collectData, and the final handleNext reads pin, email, question, answer and
     * storageLocation from it.
     */
    PinResult stepResult;

    /**
     * Static selector for the page set. Type 2 uses LockPatternFragment pages. Types 3 and 4 use
     * PinEntry, PinSetup and PasswordSummary. Type 5 uses PinEntry, PinSetup, PasswordEmail and
     * AdPromo. Type 7 puts a PermissionFragment in front of the type 5 pages.
     */
    public static int wizardType;

    /**
     * Builds the child pages from wizardType and pinStage. FragmentPagerAdapter keeps the
     * fragments it has made in the child FragmentManager, so the step code reaches the live page
     * through instantiateItem rather than calling getItem again.
     */
    public class WizardPagerAdapter extends FragmentPagerAdapter {
        WizardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // These counts must match the getItem branches and the page indexes checked elsewhere:
            // 3 for types 2, 3 and 4, 5 for type 7 and 4 for type 5. Any other type gives an empty
            // pager.
            if (wizardType == 2 || wizardType == 3 || wizardType == 4) {
                return 3;
            } else if (wizardType == 7) {
                return 5;
            } else if (wizardType == 5) {
                return 4;
            }
            return 0;
        }

        @Override
        public Fragment getItem(int pos) {
            // Type 2 has three pages: pages 0 and 1 each get a fresh LockPatternFragment while
            // pinStage is 0 or 1, and page 2 is a TintedIconFragment.
            if (wizardType == 2) {
                if (pos == 2) {
                    return new TintedIconFragment();
                } else if (pinStage == 0 || pinStage == 1) {
                    pinInput = new LockPatternFragment();
                    return pinInput;
                }
            } else if (wizardType == 3) {
                // Types 3 and 4 build the same three pages. They differ only in the type code
                // passed, and type 4 always passes false where type 3 passes firstStart.
                if (pos == 0)
                    return PinEntryFragment.newInstance(3, firstStart);
                else if (pos == 1)
                    return PinSetupFragment.newInstance(3, firstStart);
                else if (pos == 2)
                    return PasswordSummaryFragment.newInstance(3);
            } else if (wizardType == 4) {
                if (pos == 0)
                    return PinEntryFragment.newInstance(4, false);
                else if (pos == 1)
                    return PinSetupFragment.newInstance(4, false);
                else if (pos == 2)
                    return PasswordSummaryFragment.newInstance(4);
            } else if (wizardType == 7) {
                // Type 7 order is permission, PIN entry, PIN setup, recovery e-mail, then ad
                // promo. This fragment is set as the callback on the permission page and as
                // listener on the e-mail page, so both can reach it.
                if (pos == 0) {
                    PermissionFragment permissionFragment = new PermissionFragment();
                    permissionFragment.setPermissionCallback(WizardPagerFragment.this);
                    return permissionFragment;
                } else if (pos == 1) {
                    return PinEntryFragment.newInstance(7, firstStart);
                } else if (pos == 2) {
                    return PinSetupFragment.newInstance(7, firstStart);
                } else if (pos == 3) {
                    PasswordEmailFragment fragment = PasswordEmailFragment.newInstance(7, firstStart);
                    fragment.setListener(WizardPagerFragment.this);
                    return fragment;
                } else if (pos == 4) {
                    return AdPromoFragment.newInstance(7, firstStart);
                }
            } else if (wizardType == 5) {
                // Type 5 is type 7 without the permission page, so every page sits one index
                // lower: e-mail at 2 and ad promo at 3.
                if (pos == 0)
                    return PinEntryFragment.newInstance(5, firstStart);
                else if (pos == 1)
                    return PinSetupFragment.newInstance(5, firstStart);
                else if (pos == 2) {
                    PasswordEmailFragment fragment = PasswordEmailFragment.newInstance(5, firstStart);
                    fragment.setListener(WizardPagerFragment.this);
                    return fragment;
                } else if (pos == 3)
                    return AdPromoFragment.newInstance(5, firstStart);

            }
            // Returned for any type and position pair that no branch above handles.
            return null;
        }
    }

    /**
     * This reads the whole raw resource into memory in 1024-byte chunks, then writes it in one go,
     * overwriting any existing file of that name. Failures are only logged, so a missing welcome
     * file never stops setup. The image is read through MediaInputStream, so it is written in the
     * vault's hidden form that the vault reads back.
     */
    private void copyRawResource(final String folder, final int resource, final String filename) {
        InputStream ins = new MediaInputStream(getResources().openRawResource(resource));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int size = 0;
        byte[] buffer = new byte[1024];
        try {
            // read returns -1 at end of stream, which ends the loop; each pass appends only the
            // size bytes actually read.
            while ((size = ins.read(buffer, 0, 1024)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, size);
            }
            ins.close();
            // The same buffer variable is reused to hold the whole content. The target path is
            // folder + "/" + filename, for example the Welcome folder plus "/IMG001.jpg".
            buffer = byteArrayOutputStream.toByteArray();
            FileOutputStream fos = new FileOutputStream(folder + "/" + filename);
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
            Log.e("WizardPagerFragment", "ERROR Copying greeting file:", e);
        }
    }

    /**
     * The values only go into the arguments Bundle. onCreateView copies them into the static
     * fields, so they take effect when the view is created.
     */
    public static WizardPagerFragment newInstance(int type, boolean firstRun) {
        WizardPagerFragment fragment = new WizardPagerFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putBoolean("firststart", firstRun);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Maps the AppLovin layout's view ids for title, body, icon, media and call-to-action, so
     * renderCustomNativeAdView can fill them. The view is built with the host activity.
     */
    private MaxNativeAdView createMaxNativeAdView() {
        final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(DrawableIds.applovinAdLayout)
                .setTitleTextViewId(ViewIds.nativeTitle)
                .setBodyTextViewId(ViewIds.nativeBody)
                .setIconImageViewId(ViewIds.nativeIcon)
                .setMediaContentViewGroupId(ViewIds.nativeMedia)
                .setCallToActionButtonId(ViewIds.nativeCallToAction)
                .build();
        return new MaxNativeAdView(binder, getActivity());
    }

    /**
     * Called only at the end of types 5 and 7 on first start. It makes a Welcome folder under the
     * vault path, copies two raw images into it as IMG001.jpg and IMG002.jpg, and creates a
     * .nomedia file.
     */
    private void createWelcomeFiles() {
        try {
            // API 29 (Q) and later use MediaFileUtils.folderPath; older versions use
            // legacyFolderPath.
            String basePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaFileUtils.folderPath : MediaFileUtils.legacyFolderPath;

            File welcomeFolder = new File(basePath + "/Welcome");
            // The mkdirs result is not checked. If the folder cannot be made, the write inside
            // copyRawResource fails and is logged there.
            welcomeFolder.mkdirs();
            final String welcomePath = welcomeFolder.getAbsolutePath();
            copyRawResource(welcomePath, MenuIds.welcomeImage1, "IMG001.jpg");
            copyRawResource(welcomePath, MenuIds.welcomeImage2, "IMG002.jpg");

            String nomediaPath = basePath + ".nomedia";
            File nomedia = new File(nomediaPath);

            // createNewFile leaves an existing file untouched and returns false, so repeat runs do
            // no harm. An IOException here is only printed.
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any other failure is logged and sent to ErrorReporter and then swallowed, so
            // handleNext still starts MainActivity and finishes.
            Log.e("WizardPagerFragment", "createWelcomeFiles err", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Next handler for type 7, with one branch per page. The PIN and e-mail steps move on only
     * when their PinResult is valid, and they store that result so the next page builds on it.
     * Page 4 has no branch because handleNext saves and finishes there instead.
     */
    private void advanceFlow() {
        if (currentPage == 0) {
            // permState is 0 on API 34 and later and 1 below it, so the second argument to
            // requestPermissions is true only below API 34. The page reports back through
            // onPermissionsGranted, and that callback moves the pager to page 1.
            int permState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? 0 : 1;
            PermissionFragment fragment = (PermissionFragment) pagerAdapter.instantiateItem(pager, currentPage);
            fragment.requestPermissions(true, permState == 1);
        } else if (currentPage == 1) {
            // The first PIN step has no earlier result, so it gets null.
            PinResult stepResult = ((PinEntryFragment) pagerAdapter.instantiateItem(pager, currentPage)).checkPin(null);
            if (stepResult.valid) {
                pager.setCurrentItem(currentPage + 1);
                this.stepResult = stepResult;
            }
        } else if (currentPage == 2) {
            // The setup page receives the entry page's result, and the returned result replaces it
            // only when valid.
            PinResult stepResult = ((PinSetupFragment) pagerAdapter.instantiateItem(pager, currentPage)).checkPin(this.stepResult);
            if (stepResult.valid) {
                pager.setCurrentItem(currentPage + 1);
                this.stepResult = stepResult;
            }
        } else if (currentPage == 3) {
            PasswordEmailFragment fragment = (PasswordEmailFragment) pagerAdapter.instantiateItem(pager, currentPage);
            // collectData takes the stored PIN result and returns the result that the final save
            // reads e-mail, question and answer from.
            PinResult stepResult = fragment.collectData(this.stepResult);
            if (stepResult.valid) {
                pager.setCurrentItem(currentPage + 1);
                this.stepResult = stepResult;
                // The page-change listener has already set currentPage to 4 inside setCurrentItem,
                // so this reaches the AdPromoFragment and hands it the final result.
                AdPromoFragment fragment2 = (AdPromoFragment) pagerAdapter.instantiateItem(pager, currentPage);
                fragment2.bindData(this.stepResult);
            }
        }
    }

    /**
     * Click target bound in onCreateView. The View argument is unused and the work happens in
     * handleNext.
     */
    private void onNextClick(View v) {
        handleNext();
    }

    /**
     * Click target for the back control; all logic lives in handleBack.
     */
    private void onBackClick(View v) {
        handleBack();
    }

    /**
     * Next handler for types 3, 4 and 5, which have no permission page: page 0 is PIN entry, page
     * 1 PIN setup and page 2 the e-mail step. Only type 5 reaches the page 2 branch, because
     * handleNext finishes types 3 and 4 at page 2 instead of calling here.
     */
    private void advanceLegacyFlow() {
        if (currentPage == 0) {
            PinResult stepResult = ((PinEntryFragment) pagerAdapter.instantiateItem(pager, currentPage)).checkPin(null);
            if (stepResult.valid) {
                pager.setCurrentItem(currentPage + 1);
                this.stepResult = stepResult;
            }
        } else if (currentPage == 1) {
            PinResult stepResult = ((PinSetupFragment) pagerAdapter.instantiateItem(pager, currentPage)).checkPin(this.stepResult);
            if (stepResult.valid) {
                pager.setCurrentItem(currentPage + 1);
                this.stepResult = stepResult;
                // After PIN setup, types 3 and 4 land on PasswordSummaryFragment, which is given
                // the result to show. Type 5 lands on the e-mail page, which gets its data later
                // through collectData.
                if (wizardType == 4 || wizardType == 3) {
                    PasswordSummaryFragment fragment2 = (PasswordSummaryFragment) pagerAdapter.instantiateItem(pager, currentPage);
                    fragment2.bindData(this.stepResult);
                }
            }
        } else if (currentPage == 2) {
            PasswordEmailFragment fragment = (PasswordEmailFragment) pagerAdapter.instantiateItem(pager, currentPage);
            PinResult stepResult = fragment.collectData(this.stepResult);
            if (stepResult.valid) {
                pager.setCurrentItem(currentPage + 1);
                this.stepResult = stepResult;
                // As in advanceFlow, currentPage has moved on to 3 by this point, so type 5
                // reaches its AdPromoFragment here.
                AdPromoFragment fragment2 = (AdPromoFragment) pagerAdapter.instantiateItem(pager, currentPage);
                fragment2.bindData(this.stepResult);
            }
        }
    }


    /**
     * Fills a Google native ad view: inflate the layout, register each asset view, set texts and
     * the optional icon, then call setNativeAd last, after the assets are bound. A null ad leaves
     * the container as it was.
     */
    private void populateNativeAdView(NativeAd ad, LayoutInflater inflater, FrameLayout container) {
        if (ad == null) {
            return;
        }
        try {
            // Inflated with no parent so it can be added to the container later, after any old ad
            // is removed.
            final NativeAdView adView = (NativeAdView) inflater.inflate(DrawableIds.gamAdLayout, /* root= */ null);

            // Get the ad assets view
            MediaView mediaView = adView.findViewById(ViewIds.nativeMedia);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(ViewIds.nativeTitle));
            adView.setBodyView(adView.findViewById(ViewIds.nativeBody));
            adView.setCallToActionView(adView.findViewById(ViewIds.nativeCallToAction));
            adView.setIconView(adView.findViewById(ViewIds.nativeIcon));
            // Send off the data to your view
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            final NativeAd.Image icon = ad.getIcon();
            if (icon != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // custom native ad view with assets.
            adView.setNativeAd(ad);

            // Removes any earlier ad so the container holds exactly one ad view.
            container.removeAllViews();
            container.addView(adView);
        } catch (Throwable e) {
            Log.e("WizardPagerFragment", "populateNativeAdView err", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Chooses the look of the bottom bar and window for a page. The last page of each type (type 5
     * page 3, type 7 page 4, types 2, 3 and 4 page 2) gets the Light resources, and every other
     * page gets the Dark ones. Nothing changes unless the host is SetupActivity, and bar views
     * that are null are skipped.
     */
    private void applyPageTheme(int pos) {
        FragmentActivity activity = getActivity();

        if ((wizardType == 5 && pos == 3)
                || (wizardType == 7 && pos == 4)
                || (wizardType == 2 && pos == 2)
                || (wizardType == 3 && pos == 2)
                || (wizardType == 4 && pos == 2)) {

            if (activity instanceof SetupActivity) {
                // The two branches pass opposite flag sets and colours to applyWindowInsets for
                // the SetupActivity container.
                DimenUtil.applyWindowInsets(
                        activity,
                        ((SetupActivity) activity).getContainer(),
                        true,
                        -1,
                        false,
                        true,
                        -1,
                        false
                );

                if (bottomBar != null)
                    bottomBar.setBackground(ContextCompat.getDrawable(activity, DrawableRes.bottomBarLight));
                if (backButton != null)
                    backButton.setBackground(ContextCompat.getDrawable(activity, DrawableRes.backButtonLight));
                if (actionIcon != null)
                    actionIcon.setColorFilter(ContextCompat.getColor(activity, ColorRes.colorLight));
                if (primaryText != null)
                    primaryText.setTextColor(ContextCompat.getColor(activity, ColorRes.colorLight));
            }

        } else {
            if (activity instanceof SetupActivity) {
                DimenUtil.applyWindowInsets(
                        activity,
                        ((SetupActivity) activity).getContainer(),
                        false,
                        ColorRes.transparentColor,
                        true,
                        false,
                        ColorRes.transparentColor,
                        true
                );

                if (bottomBar != null)
                    bottomBar.setBackground(ContextCompat.getDrawable(activity, DrawableRes.bottomBarDark));
                if (backButton != null)
                    backButton.setBackground(ContextCompat.getDrawable(activity, DrawableRes.backButtonDark));
                if (actionIcon != null)
                    actionIcon.setColorFilter(ContextCompat.getColor(activity, ColorRes.colorDark));
                if (primaryText != null)
                    primaryText.setTextColor(ContextCompat.getColor(activity, ColorRes.colorDark));
            }
        }
    }

    /**
     * Brings SetupActivity forward. It returns early when the fragment is detached or the activity
     * is null or finishing. The flags ask the system to reuse an existing SetupActivity in the
     * stack rather than push a new one.
     */
    private void openSetupActivity() {
        Activity activity = getActivity();

        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, SetupActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );
        startActivity(intent);
    }

    /**
     * Only btnText is used: "skip" shows the Skip label, and any other value, null included, shows
     * Continue. pos and valid are ignored.
     */
    @Override
    public void onStepStateChanged(int pos, final String btnText, boolean valid) {
        if (secondaryText != null) {
            if ("skip".equals(btnText))
                secondaryText.setText(StringIds.labelSkip);
            else
                secondaryText.setText(StringIds.labelContinue);
        }
    }

    /**
     * Called by the type 7 permission page. It brings SetupActivity forward and moves to page 1,
     * which in turn runs the page-change listener.
     */
    @Override
    public void onPermissionsGranted() {
        openSetupActivity();
        pager.setCurrentItem(1);
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Dims and disables Next. onPinEntered and onPinConfirmed turn it back on.
     */
    @Override
    public void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
    }

    /**
     * First pattern entry: Next is enabled again and pinStage becomes 1. The pin array is not kept
     * at this stage.
     */
    @Override
    public void onPinEntered(final char[] pin) {
        nextButton.setEnabled(true);
        nextButton.setAlpha(1.0f);
        pinStage = 1;
    }

    /**
     * Confirmed entry: pinStage becomes 2 and the pattern is copied into enteredPin for the final
     * save.
     */
    @Override
    public void onPinConfirmed(final char[] pin) {
        pinStage = 2;
        enteredPin = new String(pin);
        nextButton.setEnabled(true);
        nextButton.setAlpha(1.0f);
    }

    /**
     * Next button action. On pages before the last, type 2 moves on directly and the other types
     * go through advanceFlow or advanceLegacyFlow; the last page saves and finishes. The lock type
     * stored is 1 for type 2, 2 for types 3, 5 and 7, and 3 for type 4. Any exception is only
     * printed, which leaves the wizard on its current page.
     */
    public void handleNext() {
        try {
            if (wizardType == 2) {
                // pinStage 1 lets the pattern page continue or finish its own step. pinStage 2
                // switches the labels to Finish and Start for the last page. The pager advances in
                // either case.
                if (pinStage == 1) {
                    pinInput.continueOrFinish();
                    if (primaryText != null)
                        primaryText.setText(StringIds.labelNext);
                } else if (pinStage == 2) {
                    if (secondaryText != null)
                        secondaryText.setText(StringIds.labelFinish);
                    if (primaryText != null)
                        primaryText.setText(StringIds.labelStart);
                }
                // For example, Next on page 0 goes to page 1, while Next on page 2 saves
                // enteredPin with lock type 1 and finishes.
                if (currentPage < 2)
                    pager.setCurrentItem(currentPage + 1);
                else {

                    // Context fallback used by each finishing branch: the fragment's context
                    // first, then the host activity if it is not finishing, then the application
                    // context.
                    Context context = getContext();
                    Activity activity = getActivity();
                    if (context == null) {
                        if (activity == null || activity.isFinishing()) {
                            context = VaultApp.getAppContext();
                        } else {
                            context = activity;
                        }
                    }
                    if (context != null) {
                        AppPreferences.getInstanceWithContext(context).setUnlockPattern(enteredPin);
                        AppPreferences.getInstanceWithContext(context).setLockType(1);
                        // The activity is finished only after the preferences are written. A null
                        // activity is reported, but the save still stands.
                        if (activity != null) {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        } else {
                            ErrorReporter.report(new NullPointerException("Activity is null"));
                        }
                    } else {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                    }
                }
            } else if (wizardType == 3) {
                if (currentPage < 2)
                    advanceLegacyFlow();
                else {
                    Context context = getContext();
                    Activity activity = getActivity();
                    if (context == null) {
                        if (activity == null || activity.isFinishing()) {
                            context = VaultApp.getAppContext();
                        } else {
                            context = activity;
                        }
                    }
                    if (context != null) {
                        // stepResult here is the valid PinSetup result stored by advanceLegacyFlow
                        // on page 1.
                        AppPreferences.getInstanceWithContext(context).setPinCode(stepResult.pin);
                        AppPreferences.getInstanceWithContext(context).setLockType(2);
                        if (activity != null) {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        } else {
                            ErrorReporter.report(new NullPointerException("Activity is null"));
                        }
                    } else {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                    }
                }
            } else if (wizardType == 4) {
                if (currentPage < 2)
                    advanceLegacyFlow();
                else {
                    Context context = getContext();
                    Activity activity = getActivity();
                    if (context == null) {
                        if (activity == null || activity.isFinishing()) {
                            context = VaultApp.getAppContext();
                        } else {
                            context = activity;
                        }
                    }
                    if (context != null) {
                        // Same save as type 3, but with lock type 3.
                        AppPreferences.getInstanceWithContext(context).setPinCode(stepResult.pin);
                        AppPreferences.getInstanceWithContext(context).setLockType(3);
                        if (activity != null) {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        } else {
                            ErrorReporter.report(new NullPointerException("Activity is null"));
                        }
                    } else {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                    }
                }
            } else if (wizardType == 5 || wizardType == 7) {
                // For example, type 7 on page 3 calls advanceFlow, and on page 4 it falls through
                // to the save. Type 5 saves on page 3, its ad promo page.
                if ((wizardType == 7 && currentPage < 4) || (wizardType == 5 && currentPage < 3)) {
                    if (wizardType == 7)
                        advanceFlow();
                    else
                        advanceLegacyFlow();
                } else {
                    Context context = getContext();
                    Activity activity = getActivity();
                    if (context == null) {
                        if (activity == null || activity.isFinishing()) {
                            context = VaultApp.getAppContext();
                        } else {
                            context = activity;
                        }
                    }
                    if (context != null) {
                        AppPreferences.getInstanceWithContext(context).setPinCode(stepResult.pin);
                        // The e-mail page returns the e-mail, question and answer in their fields.
                        AppPreferences.getInstanceWithContext(context).setSecurityEmail(stepResult.email);
                        AppPreferences.getInstanceWithContext(context).setSecurityQuestion(stepResult.question);
                        AppPreferences.getInstanceWithContext(context).setSecurityAnswer(stepResult.answer);
                        // API 29 and later use setDefaultStorageLocationNew; earlier versions use
                        // the other setter. No page picks a location (it stays null), and a
                        // null value puts the setting back to its default.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            AppPreferences.getInstanceWithContext(context).setDefaultStorageLocationNew(stepResult.storageLocation);
                        } else {
                            AppPreferences.getInstanceWithContext(context).setDefaultStorageLocation(stepResult.storageLocation);
                        }
                        AppPreferences.getInstanceWithContext(context).setLockType(2);

                        // First start only: create the welcome files and, on API 33 and later,
                        // schedule work while preferences still report a first start. It then
                        // starts MainActivity in a new task, with CLEAR_TOP and kept out of
                        // recents.
                        if (firstStart) {
                            createWelcomeFiles();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && AppPreferences.getInstanceWithContext(context).isFirstStart()) {
                                WorkScheduler.getInstance(context).schedule();
                            }
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }

                        // The wizard activity is finished after MainActivity is started, or on its
                        // own when this is not a first start.
                        if (activity != null) {
                            try {
                                activity.finish();
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        } else {
                            ErrorReporter.report(new NullPointerException("Activity is null"));
                        }
                    } else {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back button action. Type 2 goes from page 1 back to page 0 and restores the Start label; on
     * page 0 or 2 it asks SetupActivity to show its first screen. Types 3 and 4 step back one
     * page, or at page 0 show the first screen. These paths assume the host is SetupActivity.
     * Types 5 and 7 step back one page; at page 0 they finish the activity only on first start,
     * and otherwise do nothing.
     */
    public void handleBack() {
        if (wizardType == 2) {
            if (currentPage == 1) {
                pager.setCurrentItem(0);
                if (primaryText != null)
                    primaryText.setText(StringIds.labelStart);
            } else {
                ((SetupActivity) getActivity()).showFirstScreen();
            }
        } else if (wizardType == 3) {
            if (currentPage > 0)
                pager.setCurrentItem(currentPage - 1);
            else {
                ((SetupActivity) getActivity()).showFirstScreen();
            }
        } else if (wizardType == 4 ) {
            if (currentPage > 0)
                pager.setCurrentItem(currentPage - 1);
            else {
                ((SetupActivity) getActivity()).showFirstScreen();
            }
        } else if (wizardType == 5 || wizardType == 7 ) {
            if (currentPage > 0)
                pager.setCurrentItem(currentPage - 1);
            else if (firstStart) {
                getActivity().finish();
            }
        }
    }

    /**
     * Picks a renderer by the ad model's class and does nothing when InAppAdManager has no
     * adManager. The AppLovin view replaces the container's content even when its ad is null, so
     * an empty template is shown. Model types other than the two handled are ignored.
     */
    void showNativeAd(View view, NativeAdModel nativeAdModel) {
        if (InAppAdManager.getInstance().adManager == null) {
            return;
        }
        FrameLayout frameLayout = view.findViewById(ViewIds.nativeAdContainer);

        if (nativeAdModel instanceof ApplovinNativeAdModel) {
            MaxNativeAdView adView = createMaxNativeAdView();
            MaxAd ad = ((ApplovinNativeAdModel) nativeAdModel).getAd();
            if (ad != null) {
                InAppAdManager.getInstance().adManager.renderCustomTemplate(adView, ad);
                adView.renderCustomNativeAdView(ad.getNativeAd());
            }

            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        } else if (nativeAdModel instanceof GamNativeAdModel) {
            // populate google ad
            GamNativeAdModel googleAdModel = (GamNativeAdModel) nativeAdModel;
            NativeAd ad = googleAdModel.getAd();
            LayoutInflater inflater = getLayoutInflater();
            populateNativeAdView(ad, inflater, frameLayout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Options Menu Implementation
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the wizard layout.
        View rootView = inflater.inflate(DrawableIds.wizardPagerLayout, container, false);
        // Both static fields must be set before the adapter is built, because getCount and getItem
        // read them.
        wizardType = getArguments().getInt("type");
        firstStart = getArguments().getBoolean("firststart");

        pagerAdapter = new WizardPagerAdapter(getChildFragmentManager());
        pager = rootView.findViewById(ViewIds.pager);
        nextButton = rootView.findViewById(ViewIds.nextButton);
        backButton = rootView.findViewById(ViewIds.backButton);
        secondaryText = rootView.findViewById(ViewIds.secondaryText);
        primaryText = rootView.findViewById(ViewIds.primaryText);
        actionIcon = rootView.findViewById(ViewIds.actionIcon);
        bottomBar = rootView.findViewById(ViewIds.bottomBar);
        InkPageIndicator indicator = rootView.findViewById(ViewIds.pageIndicator);

        // Type 2 starts with Next dimmed until onPinEntered. Types 5 and 7 hide Back and start ads
        // only when preferences report no premium. isPremium defaults to true, so a detached
        // fragment starts no ads.
        if (wizardType == 2) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
            backButton.setVisibility(View.VISIBLE);
        } else if (wizardType == 7 || wizardType == 5) {
            boolean    isPremium = true;
            Activity activity = getActivity();
            if (isAdded() && activity != null  && !activity.isFinishing()) {
                isPremium = AppPreferences.getInstanceWithContext(activity).isPremium();
            }

            if (!isPremium) {
                // init ads
                InAppAdManager.getInstance().start(VaultApp.getAppContext());
            }

            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        nextButton.setOnClickListener(this::onNextClick);
        backButton.setOnClickListener(this::onBackClick);

        // Keeps currentPage in step with the pager and allows swiping on every page except page 0.
        // It sets labels and Back visibility for each type, then re-applies the page look.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                pager.setSwipeable(position != 0);
                if (wizardType == 2) {
                    // Type 2 dims Next on both pattern pages until a pattern callback enables it
                    // again.
                    if (position == 0 || position == 1) {
                        if (getNextButton() != null) {
                            getNextButton().setEnabled(false);
                            getNextButton().setAlpha(0.5f);
                        }
                    }
                } else if (wizardType == 5) {
                    // Type 5: page 0 hides Back and shows Skip; page 2 is the e-mail step; page 3
                    // shows Finish. Other pages show Next and Skip with Back visible.
                    if (position == 0) {
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.GONE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    } else if (position == 2) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.VISIBLE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                        // currentPage already equals position here, because it is set at the top
                        // of this method. validateForm lets the e-mail page refresh its state as
                        // soon as it is shown.
                        PasswordEmailFragment fragment = (PasswordEmailFragment) getPagerAdapter().instantiateItem(getPager(), getCurrentPage());
                        fragment.validateForm();
                    } else if (position == 3) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.VISIBLE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelFinish);
                    } else {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.VISIBLE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    }
                } else if (wizardType == 7) {
                    // Type 7 uses the same layout of labels as type 5, shifted one page later by
                    // the permission page.
                    if (position == 0) {
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.GONE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    } else if (position == 3) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.VISIBLE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                        PasswordEmailFragment fragment = (PasswordEmailFragment) getPagerAdapter().instantiateItem(getPager(), getCurrentPage());
                        fragment.validateForm();
                    } else if (position == 4) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.VISIBLE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelFinish);
                    } else {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getBackButton() != null)
                            getBackButton().setVisibility(View.VISIBLE);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    }
                } else if (wizardType == 3) {
                    // Type 3: page 0 shows Start and Skip, page 2 shows Next and Finish, and page
                    // 1 shows Next and Skip. Type 4 below follows the same scheme.
                    if (position == 0) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelStart);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    } else if (position == 2) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelFinish);
                    } else {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    }
                } else if (wizardType == 4) {
                    if (position == 0) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelStart);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    } else if (position == 2) {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelFinish);
                    } else {
                        if (getPrimaryText() != null)
                            getPrimaryText().setText(StringIds.labelNext);
                        if (getSecondaryText() != null)
                            getSecondaryText().setText(StringIds.labelSkip);
                    }
                }

               // Runs for every type, so the Light look appears exactly on each type's last page.
               refreshPageTheme(position);
            }
        });
        // The adapter is attached after the listener is registered.
        pager.setAdapter(pagerAdapter);
        // Swiping starts off; the listener turns it on for any page other than 0 on the first page
        // change.
        pager.setSwipeable(false);

        indicator.setViewPager(pager);

        // Sets the starting look for page 0, which always gets the Dark set because no type's last
        // page is page 0.
        applyPageTheme(0);

        return rootView;
    }

    private FrameLayout getNextButton() {
        return nextButton;
    }

    private TextView getSecondaryText() {
        return secondaryText;
    }

    private NonSwipeableViewPager getPager() {
        return pager;
    }

    private WizardPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    private int getCurrentPage() {
        return currentPage;
    }

    private LinearLayout getBackButton() {
        return backButton;
    }

    private TextView getPrimaryText() {
        return primaryText;
    }

    /**
     * Called from the page-change listener; it only passes the position on to applyPageTheme.
     */
    private void refreshPageTheme(int pos) {
        applyPageTheme(pos);
    }
}
