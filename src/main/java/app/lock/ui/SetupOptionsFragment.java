/*
 * Setup screen offering three lock modes as cards. A tap on a card or its surrounding layout asks
 * the hosting `SetupActivity` to show step 2, 3 or 4. `onCreateView` picks a tablet or phone
 * layout and colors the cards through `applyColors`. It then whitens the card matching the stored
 * lock type, so that override must come after the shared color. When fingerprint hardware is
 * detected, a checkbox stores the fingerprint-lock preference. For non-premium users, the skip and
 * bottom controls finish the activity with RESULT_OK and the `SHOW_PREMIUM` extra. The help button
 * opens `HelpActivity`, and the close button finishes the activity with no result set.
 */
package app.lock.ui;

import app.resources.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalleria.photo.vault.fotox.pro.applock.FingerprintHelper;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ThemedDialog;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.HelpActivity;
import com.jalleria.photo.vault.fotox.pro.wizards.SetupActivity;

import callbacks.ErrorReporter;
import callbacks.PremiumObserver;
import callbacks.ResultExtras;

import util.DeviceUtil;
import util.DimenUtil;

public class SetupOptionsFragment extends Fragment implements PremiumObserver {

    /**
     * Assigned only when the fingerprint row exists and hardware is detected. Its listener and
     * `applyButtonDrawable` use it afterwards.
     */
    private CheckBox applockCheckBox;
    /**
     * Painted by `applyColors`, so it must be assigned before that call.
     */
    private LinearLayout rootLayout;
    /**
     * The three cards are fields because `applyColors` and the lock-type highlight recolor them
     * after lookup.
     */
    private CardView firstOptionCard;
    private CardView secondOptionCard;
    private CardView thirdOptionCard;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SetupOptionsFragment() {

    }

    private void finishWithResult() {


        Activity activity = getActivity();
        // Returns without setting a result when the fragment is detached or the activity is
        // already finishing.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent();

        // The caller receives RESULT_OK with ResultExtras.SHOW_PREMIUM set to true, and the activity
        // closes.
        intent.putExtra(ResultExtras.SHOW_PREMIUM, true);
        // The result is set before `finish()` so it is in place when the activity closes.
        activity.setResult(android.app.Activity.RESULT_OK, intent);
        activity.finish();

    }

    /**
     * Called by the buttons that have been clicked.
     *
     * @param clickedView: Button pressed
     */
    View.OnClickListener optionClickListener = SetupOptionsFragment.this::onOptionClicked;
    private void onOptionClicked(View clickedView) {
        FragmentActivity activity = getActivity();
        // Step navigation lives on `SetupActivity`, so clicks are ignored under any other host.
        if (!(activity instanceof SetupActivity)) {
            return;
        }

        int id = clickedView.getId();
        // A layout and its card lead to the same step: first goes to 2, second to 3 and third to
        // 4. For example, tapping `second_option_card` calls `showStep(3, true)`, and any other id
        // does nothing.
        if (id == R.id.first_option_layout || id == R.id.first_option_card) {
            ((SetupActivity) activity).showStep(2, true);
        } else if (id == R.id.second_option_layout || id == R.id.second_option_card) {
            ((SetupActivity) activity).showStep(3, true);
        } else if (id == R.id.third_option_layout || id == R.id.third_option_card) {
            ((SetupActivity) activity).showStep(4, true);
        }
    }

    /**
     * Called when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Called every time fragment instance needs to create it's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = null;

        // Tablets get the alternate layout. The fingerprint, skip and bottom containers are
        // null-checked, so either layout may leave them out.
        if (DeviceUtil.isTablet()) {
            v = inflater.inflate(R.layout.fragment_setup_options_alt, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_setup_options, container, false);
        }

        rootLayout = v.findViewById(R.id.mainlayout);

        // Both the layout and the card forward to `onOptionClicked`, so a tap anywhere on an
        // option selects it.
        LinearLayout firstLayout = v.findViewById(R.id.first_option_layout);
        firstLayout.setOnClickListener(optionClickListener);
        firstOptionCard = v.findViewById(R.id.first_option_card);
        firstOptionCard.setOnClickListener(optionClickListener);

        LinearLayout secondLayout = v.findViewById(R.id.second_option_layout);
        secondLayout.setOnClickListener(optionClickListener);
        secondOptionCard = v.findViewById(R.id.second_option_card);
        secondOptionCard.setOnClickListener(optionClickListener);

        // Layout for thirdLayout
        LinearLayout thirdLayout = v.findViewById(R.id.third_option_layout);
        thirdLayout.setOnClickListener(optionClickListener);
        thirdOptionCard = v.findViewById(R.id.third_option_card);
        thirdOptionCard.setOnClickListener(optionClickListener);

        Context ctx = getContext();
        // Each card gets the same bordered foreground drawable.
        firstOptionCard.setForeground(ContextCompat.getDrawable(ctx, R.drawable.theme_border));
        secondOptionCard.setForeground(ContextCompat.getDrawable(ctx, R.drawable.theme_border));
        thirdOptionCard.setForeground(ContextCompat.getDrawable(ctx, R.drawable.theme_border));

        // setup colors
        applyColors();

        // apply background for active lock type
        int lockType = AppPreferences.getInstance().getLockType();
        // Applied after `applyColors` so the white background replaces the shared card color on
        // the active card only. Lock types 1, 2 and 3 map to the first, second and third card, for
        // example type 2 whitens the second card. Other values leave every card on the shared
        // color.
        int cardColor = ContextCompat.getColor(ctx, R.color.white);
        if (lockType == 1) {
            firstOptionCard.setCardBackgroundColor(cardColor);
        } else if (lockType == 2) {
            secondOptionCard.setCardBackgroundColor(cardColor);
        } else if (lockType == 3) {
            thirdOptionCard.setCardBackgroundColor(cardColor);
        }

        // help button
        ImageButton btnHelp = v.findViewById(R.id.help_button);
        // Help opens the lock help page through `openHelp`.
        btnHelp.setOnClickListener(this::openHelp);

        // close button
        ImageButton btnClose = v.findViewById(R.id.close_button);
        // Close finishes the activity without setting a result, unlike skip and finish.
        btnClose.setOnClickListener(this::closeActivity);

        RelativeLayout fingerprint = v.findViewById(R.id.fingerprint_layout);
        // The null check lets a layout omit the fingerprint row.
        if (fingerprint != null) {
            FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance();
            // Without hardware the row is hidden and `applockCheckBox` stays null.
            if (!fingerprintHelper.isHardwareDetected()) {
                fingerprint.setVisibility(View.GONE);
            } else {

                RelativeLayout skipContainer = v.findViewById(R.id.skip_container);
                if (skipContainer != null) {
                    // The skip option is shown only to non-premium users, and only inside the
                    // hardware branch.
                    if (AppPreferences.getInstanceWithContext(ctx).isPremium()) {
                        skipContainer.setVisibility(View.GONE);
                    } else {
                        skipContainer.setVisibility(View.VISIBLE);
                        skipContainer.setOnClickListener(this::onSkipClick);
                    }
                }
                fingerprint.setVisibility(View.VISIBLE);
                applockCheckBox = v.findViewById(R.id.fingerprint_checkbox);
                applockCheckBox.setOnClickListener(applockClickListener);
                // The checkbox starts from the stored preference, and `applyButtonDrawable` runs
                // after the checkbox is assigned because it calls methods on it.
                applockCheckBox.setChecked(AppPreferences.getInstance().isLockWithFingerprint());
                applyButtonDrawable();
            }
        }

        RelativeLayout bottomContainer = v.findViewById(R.id.bottom_container);
        if (bottomContainer != null) {
            // The bottom container follows the same premium rule as skip but does not depend on
            // fingerprint hardware.
            if (AppPreferences.getInstanceWithContext(ctx).isPremium()) {
                bottomContainer.setVisibility(View.GONE);
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
                bottomContainer.setOnClickListener(this::onFinishClick);
            }
        }


        return v;
    }

    private void openHelp(View clickedBtnHelp) {

        Activity activity = getActivity();
        // A missing or finishing activity is reported through `ErrorReporter` and no activity is
        // started.
        if (activity == null || activity.isFinishing()) {
            ErrorReporter.report(new NullPointerException(
                    "Activity is null or finishing"));
            return;
        }

        Intent intent = new Intent(activity, HelpActivity.class);
        // The extra carries the help layout's resource id for `HelpActivity` to show.
        intent.putExtra("help_id",
                R.layout.help_lock);
        startActivity(intent);
    }

    private void closeActivity(View clickedBtnClose) {

        getActivity().finish();
    }

    /**
     * A checkbox toggles before its click listener runs, so `isChecked` gives the new state.
     * Checking it while `FingerprintHelper` reports unavailable shows a dialog and unchecks the
     * box without storing anything. Otherwise the preference is set to match the box.
     */
    View.OnClickListener applockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clikedCheckBox) {
            if (applockCheckBox != null) {
                if (applockCheckBox.isChecked()) {
                    FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance();
                    if (!fingerprintHelper.isAvailable()) {
                        Resources resources = getActivity().getResources();
                        final ThemedDialog dialog = new ThemedDialog(getActivity(),
                                R.layout.dialog_edged);
                        dialog.setTitle(R.string.DialogFingerApplockTitle);
                        dialog.addMessage(resources.getString(R.string.DialogFingerApplockMessage), false);
                        dialog.setNegativeButton(R.string.DialogOK, new View.OnClickListener() {
                            @Override
                            public void onClick(View okButton) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // Unchecking keeps the box in step with the preference, which was not
                        // changed.
                        applockCheckBox.setChecked(false);
                    } else {
                        AppPreferences.getInstance().setLockWithFingerprint(true);
                    }
                } else {
                    // Unchecking always clears the stored fingerprint-lock flag.
                    AppPreferences.getInstance().setLockWithFingerprint(false);
                }
            }

        }
    };

    private void onSkipClick(View clickedSkipRoot) {
        // Skip and finish end the same way, through `finishWithResult`.
        finishWithResult();
    }

    private void onFinishClick(View clickedSkipRoot) {
        finishWithResult();
    }

    private void applyButtonDrawable() {
        // The theme number picks the checkbox drawable, for example theme 7 gives `checked_gr`.
        // Any value outside 1 to 10 falls back to `checked_d`.
        int theme = AppPreferences.getInstance().getCurrentTheme();
        switch (theme) {
            case 1:
                applockCheckBox.setButtonDrawable(R.drawable.checked_d);
                break;

            case 2:
                applockCheckBox.setButtonDrawable(R.drawable.checked_w);
                break;

            case 3:
                applockCheckBox.setButtonDrawable(R.drawable.checked_o);
                break;
            case 4:
                applockCheckBox.setButtonDrawable(R.drawable.checked_p);
                break;

            case 5:
                applockCheckBox.setButtonDrawable(R.drawable.checked_b);
                break;

            case 6:
                applockCheckBox.setButtonDrawable(R.drawable.checked_g);
                break;

            case 7:
                applockCheckBox.setButtonDrawable(R.drawable.checked_gr);
                break;

            case 8:
                applockCheckBox.setButtonDrawable(R.drawable.checked_r);
                break;

            case 9:
                applockCheckBox.setButtonDrawable(R.drawable.checked_y);
                break;
            case 10:
                applockCheckBox.setButtonDrawable(R.drawable.checked_theme10);
                break;


            default:
                applockCheckBox.setButtonDrawable(R.drawable.checked_d);
                break;
        }
    }

    private void applyColors() {

        // setup colors
        AppPreferences prefs = AppPreferences.getInstance();
        // The preference background color fills the root layout, and the card color is shared by
        // all three option cards.
        int backgroundColor = prefs.getBackgroundColor();
        int cardBackgroundColor = prefs.getUnlockModeCardBgColor();

        rootLayout.setBackgroundColor(backgroundColor);

        firstOptionCard.setCardBackgroundColor(cardBackgroundColor);
        secondOptionCard.setCardBackgroundColor(cardBackgroundColor);
        thirdOptionCard.setCardBackgroundColor(cardBackgroundColor);

        Activity ctx = getActivity();

        // Window insets are applied to the `SetupActivity` container only when that is the host.
        if (ctx instanceof SetupActivity) {
            DimenUtil.applyWindowInsets(ctx, ((SetupActivity)ctx).getContainer(), true, -1, false, false, R.color.setup_bar, true);
        }

    }

}
