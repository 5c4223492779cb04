/*
 * Shows a wizard page that summarises the PIN, recovery email and security question and answer,
 * with texts and an expandable details row chosen from the type and first-start arguments.
 * onCreateView looks up the summary views and stores them in fields. bindData later writes into
 * those fields, so it only has an effect after the view exists; before that the writes are skipped
 * by the null checks. On some first-start pages a native ad is polled from InAppAdManager and
 * handed to the parent WizardPagerFragment to display.
 */
package app.lock.ui;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ads.InAppAdManager;

import callbacks.ErrorReporter;
import callbacks.PremiumObserver;

import com.pelririx.adssdk.ads.model.ads.AdModel;
import com.pelririx.adssdk.ads.model.ads.NativeAdModel;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

public class AdPromoFragment extends Fragment  implements PremiumObserver {

    /**
     * Read back from the arguments in onCreateView; 4, 5 and 7 pick different branches there and
     * in bindData, and any other value takes the default paths.
     */
    private int type;
    private boolean firstStart = false;
    private TextView header;
    private LinearLayout headerPlaceHolder;
    private TextView emailTextView;
    private TextView securityQuestTextView;
    private TextView securityAnswerTextView;
    private ImageView iconOne;
    private ImageView iconTwo;
    /**
     * Counts ad polls over the whole life of this fragment, not per loadNativeAd call, so once ten
     * retries have been used no later call schedules another.
     */
    private int retryCount = 0;

    /**
     * Arguments go in a Bundle so the framework can recreate the fragment with them; onCreateView
     * reads them back under the same two keys.
     */
    public static AdPromoFragment newInstance(int type, boolean firstStart) {
        AdPromoFragment fragment = new AdPromoFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("firststart", firstStart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Flips the details text between GONE and VISIBLE and swaps the chevron image to match. It
     * returns early when detached or when the activity is finishing, because the drawable lookup
     * needs a live activity.
     */
    private void toggleDetails(TextView details, ImageView chevron, View clickedView) {
        Activity activityPart = getActivity();
        if (!isAdded()) {
            return;
        }
        if (activityPart == null || activityPart.isFinishing()) {
            return;
        }
        if (details.getVisibility() == View.GONE) {
            details.setVisibility(View.VISIBLE);
            chevron.setImageDrawable(ContextCompat.getDrawable(activityPart, DrawableRes.chevron_expanded));
        } else {
            details.setVisibility(View.GONE);
            chevron.setImageDrawable(ContextCompat.getDrawable(activityPart, DrawableRes.chevron_collapsed));
        }
    }

    /**
     * Runs from the delayed Handler post, so it reuses the root view captured when polling
     * started.
     */
    private void retryLoadAd(View rootView) {
        loadNativeAd(rootView);
    }

    /**
     * Updates data in place and returns the same object. Types other than 5 and 7 replace
     * email, question and answer with the stored ones, ignoring what
     * was passed in. Must be called while attached, because getResources() is used below.
     */
    public PinResult bindData(PinResult data) {
        // The context comes from the fragment, then from the activity if it is not finishing, then
        // from the application. Only when all three are null is the error reported and nothing
        // bound.
        Context context = getContext();
        if (context == null) {
            //context on fragment became null, get from Activity as fallback
            Activity activityPart = getActivity();
            if (activityPart != null && !activityPart.isFinishing()) {
                context = activityPart;
            }
            if (context == null) {
                //activity is null, get from another source as fallback
                context = VaultApp.getAppContext();
            }
        }
        if (context != null) {
            if (type != 5 && type != 7) {
                data.email = AppPreferences.getInstanceWithContext(context).getSecurityEmail();
                data.question = AppPreferences.getInstanceWithContext(context).getSecurityQuestion();
                data.answer = AppPreferences.getInstanceWithContext(context).getSecurityAnswer();
            }
            // With no PIN the whole header container is hidden, not just its text, so that row
            // collapses in the layout.
            if (data.pin != null && !data.pin.isEmpty() && header != null) {
                header.setText(data.pin);
            } else {
                if (headerPlaceHolder != null) {
                    headerPlaceHolder.setVisibility(View.GONE);
                }
            }
            // Any null or empty field shows this placeholder; for example an email of "" displays
            // the value_not_set text.
            String defaultValue = getResources().getString(StringIds.value_not_set);
            if (emailTextView != null) {
                String emailValue = data.email != null && !data.email.isEmpty() ? data.email : defaultValue;
                emailTextView.setText(emailValue);
            }
            if (securityQuestTextView != null) {
                String securityQuestion = data.question != null && !data.question.isEmpty() ? data.question : defaultValue;
                securityQuestTextView.setText(securityQuestion);
            }
            if (securityAnswerTextView != null) {
                String securityAnswer = data.answer != null && !data.answer.isEmpty() ? data.answer : defaultValue;
                securityAnswerTextView.setText(securityAnswer);
            }
        } else {
            ErrorReporter.report(new NullPointerException("Context is null"));
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(DrawableIds.fragment_ad_promo, container, false);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            firstStart = args.getBoolean("firststart");
        }

        TextView title = rootView.findViewById(ViewIds.title);
        TextView subtitle = rootView.findViewById(ViewIds.subtitle);
        LinearLayout appLock = rootView.findViewById(ViewIds.details_toggle);

        // Type 4 is checked before firstStart, so it hides the details row and never loads an ad.
        // When neither case applies, the title, subtitle and row keep what the layout defines.
        if (type == 4) {
            title.setTextColor(Color.WHITE);
            title.setText(StringIds.type4_title);
            subtitle.setText(StringIds.type4_promo_subtitle);
            appLock.setVisibility(View.GONE);
        } else if (firstStart) {
            title.setTextColor(Color.BLACK);
            title.setText(StringIds.first_start_promo_title);
            subtitle.setText(StringIds.first_start_promo_subtitle);
            ImageView chevron = rootView.findViewById(ViewIds.details_chevron);
            TextView descriptionView = rootView.findViewById(ViewIds.details_text);
            // The chevron and text views are captured in the lambda, so every click toggles the
            // same pair.
            appLock.setOnClickListener(view -> toggleDetails(descriptionView, chevron, view));
            appLock.setVisibility(View.VISIBLE);

            // An ad is requested only for type 7 in portrait, for non-premium users whose wizard
            // ad setting equals 1. This runs before the summary fields below are looked up, which
            // is fine because the ad goes to the parent fragment, not into those fields.
            if (type == 7 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!AppPreferences.getInstance().isPremium() && AppPreferences.getInstance().getWizardAd() == 1) {
                    loadNativeAd(rootView);
                }
            }
        }

        header = rootView.findViewById(ViewIds.summary_header);
        emailTextView = rootView.findViewById(ViewIds.summary_email);
        securityQuestTextView = rootView.findViewById(ViewIds.summary_question);
        securityAnswerTextView = rootView.findViewById(ViewIds.summary_answer);
        headerPlaceHolder = rootView.findViewById(ViewIds.header_container);
        iconOne = rootView.findViewById(ViewIds.header_icon);
        iconTwo = rootView.findViewById(ViewIds.security_icon);
        // Called after the icon fields are assigned so the colour filter reaches them; isAdded is
        // already true while onCreateView runs.
        tintIcons();
        return rootView;
    }

    private void tintIcons() {
        Activity activityPart = getActivity();
        if (!isAdded()) {
            return;
        }
        if (activityPart == null || activityPart.isFinishing()) {
            return;
        }
        int iconColor = AppPreferences.getInstanceWithContext(activityPart).getBackgroundColor();
        if (iconOne != null) {
            iconOne.setColorFilter(iconColor);
        }
        if (iconTwo != null) {
            iconTwo.setColorFilter(iconColor);
        }
    }

    private void loadNativeAd(View rootView) {
        // Without a manager there is nothing to poll, so no retry is scheduled either.
        if (InAppAdManager.getInstance().adManager == null) {
            return;
        }
        final AdModel ad = InAppAdManager.getInstance().adManager.getNativeAd();
        // A null ad also fails instanceof and falls to the retry branch. A native ad is shown only
        // when the parent is a WizardPagerFragment; with any other parent it is dropped and no
        // retry follows.
        if (ad instanceof NativeAdModel) {
            final Fragment parentPart = getParentFragment();
            if (parentPart instanceof WizardPagerFragment) {
                ((WizardPagerFragment) parentPart).showNativeAd(rootView, (NativeAdModel) ad);
            }
        } else {
            // Post-increment means counts 0 through 9 pass, so there are at most ten retries 500
            // ms apart, about five seconds in total. The Handler binds to the calling thread's
            // looper, which is the main thread when this starts from onCreateView.
            if (retryCount++ < 10) {
                //wait for ad loading
                Handler handler = new Handler();
                handler.postDelayed(() -> retryLoadAd(rootView), 500);
            }
        }
    }
}
