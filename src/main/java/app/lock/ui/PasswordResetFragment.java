/*
 * Runs a two-page wizard that confirms a reset and then restarts setup. Page 0 is a
 * SetupStepFragment whose validateStep yields a PinResult, and a valid result moves the wizard to
 * page 1, a ResetStepFragment. That step is submitted once on arrival and again when Next is
 * pressed there. When the second submission returns a valid result, the first-start flag is set,
 * SetupActivity starts with the reset extra and this activity closes. The page-change listener
 * keeps pageIndex, labels and style in step, and Back on page 0 closes the activity.
 */
package app.lock.ui;

import app.resources.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;
import com.jalleria.photo.vault.fotox.pro.wizards.NonSwipeableViewPager;
import com.jalleria.photo.vault.fotox.pro.wizards.PasswordResetActivity;
import com.jalleria.photo.vault.fotox.pro.wizards.SetupActivity;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import callbacks.PremiumObserver;
import util.DimenUtil;

/**
 * Two-step wizard that resets the app and then restarts the setup wizard.
 */
public class PasswordResetFragment extends Fragment implements PremiumObserver {

    int startPage = 0;

    private NonSwipeableViewPager pager;
    private ResetPagerAdapter pagerAdapter;
    private FrameLayout nextButton;
    private LinearLayout backButton;
    private ImageView iconView;
    private TextView subtitleText;
    private TextView titleText;
    private LinearLayout footerLayout;
    /**
     * Current pager position, set only by the page-change listener; goNext and goBack branch on
     * it.
     */
    private int pageIndex;

    /**
     * Result of the page 0 validation; both page 1 submissions reuse and modify this same object.
     */
    PinResult result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(DrawableIds.fragment_wizard, container, false);
        pagerAdapter = new ResetPagerAdapter(getChildFragmentManager());
        pager = root.findViewById(ViewIds.wizard_pager);

        nextButton = root.findViewById(ViewIds.next_button);
        backButton = root.findViewById(ViewIds.back_button);
        InkPageIndicator indicator = root.findViewById(ViewIds.page_indicator);

        nextButton.setOnClickListener(this::onNextClicked);
        backButton.setOnClickListener(this::onBackClicked);

        titleText = root.findViewById(ViewIds.next_label);
        subtitleText = root.findViewById(ViewIds.back_label);
        iconView = root.findViewById(ViewIds.back_icon);
        footerLayout = root.findViewById(ViewIds.button_bar);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 get labels, matching the adapter's count, while the style
                // is applied for any position.
                pageIndex = position;

                if (position == 0) {
                    if (subtitleText != null) subtitleText.setText(StringIds.back_first_page);
                    if (titleText != null) titleText.setText(StringIds.next_first_page);
                } else if (position == 1) {
                    if (subtitleText != null) subtitleText.setText(StringIds.back_second_page);
                    if (titleText != null) titleText.setText(StringIds.next_second_page);
                }

                applyPageStyle(position);
            }
        });

        pager.setAdapter(pagerAdapter);
        // With swiping off, page 1 is reached only through goNext, after page 0 validated and the
        // first submission ran.
        pager.setSwipeable(false);
        // Keeps the neighbour of the current page attached; with two pages that is the whole
        // wizard, so neither step's view is torn down while the other is shown.
        pager.setOffscreenPageLimit(1);
        indicator.setViewPager(pager);
        // The listener does not fire for the starting page, so the first-page style is applied
        // directly here.
        applyPageStyle(0);

        return root;
    }

    private void onNextClicked(View v) {
        goNext();
    }

    private void onBackClicked(View v) {
        goBack();
    }

    /** Styles the window and the bottom bar for the given page. */
    private void applyPageStyle(int position) {
        FragmentActivity setup = getActivity();
        // Page 0 uses the wizard_bar colour and first-page drawables and tints; other positions
        // use the second-page set. Both branches do nothing unless the host is a
        // PasswordResetActivity, which supplies getContainer.
        if (position == 0) {
            if (setup instanceof PasswordResetActivity) {
                DimenUtil.applyWindowInsets(setup, ((PasswordResetActivity) setup).getContainer(),
                    false, ColorRes.wizard_bar, true, false, ColorRes.wizard_bar, true);
                if (footerLayout != null) {
                    footerLayout.setBackground(ContextCompat.getDrawable(setup, DrawableRes.button_bar_first));
                }
                if (backButton != null) {
                    backButton.setBackground(ContextCompat.getDrawable(setup, DrawableRes.back_button_first));
                }
                if (iconView != null) {
                    iconView.setColorFilter(ContextCompat.getColor(setup, ColorRes.back_tint_first));
                }
                if (subtitleText != null) {
                    subtitleText.setTextColor(ContextCompat.getColor(setup, ColorRes.back_tint_first));
                }
            }
        } else {
            if (setup instanceof PasswordResetActivity) {
                DimenUtil.applyWindowInsets(setup, ((PasswordResetActivity) setup).getContainer(),
                    true, -1, false, true, -1, false);
                if (footerLayout != null) {
                    footerLayout.setBackground(ContextCompat.getDrawable(setup, DrawableRes.button_bar_second));
                }
                if (backButton != null) {
                    backButton.setBackground(ContextCompat.getDrawable(setup, DrawableRes.back_button_second));
                }
                if (iconView != null) {
                    iconView.setColorFilter(ContextCompat.getColor(setup, ColorRes.back_tint_second));
                }
                if (subtitleText != null) {
                    subtitleText.setTextColor(ContextCompat.getColor(setup, ColorRes.back_tint_second));
                }
            }
        }
    }

    public void goNext() {
        if (pageIndex == 0) {
            // validateStep is called with null, so page 0 builds the PinResult itself; a null or
            // invalid return keeps the wizard on page 0.
            SetupStepFragment s1 = (SetupStepFragment) pagerAdapter.instantiateItem(pager, pageIndex);
            result = s1.validateStep(null);

            if (result != null && result.valid) {
                pager.setCurrentItem(pageIndex + 1);
                ResetStepFragment s2 = (ResetStepFragment) pagerAdapter.instantiateItem(pager, pageIndex);
                // Page 1 is submitted once as soon as it appears, with answer set to "init".
                result.answer = "init";
                // The value returned by this first submission is ignored; only the submission made
                // when Next is pressed on page 1 decides whether the reset goes ahead.
                s2.submitStep(result);
            }
        } else {
            // Final step: once the step confirms, restart the setup wizard in reset mode.
            ResetStepFragment s2 = (ResetStepFragment) pagerAdapter.instantiateItem(pager, pageIndex);
            try {
                // Clearing valid first makes the check below depend on what submitStep returns: if
                // it hands back this same object without setting valid, the reset does not
                // proceed.
                result.valid = false;
                PinResult reset = s2.submitStep(result);
                if (reset != null && reset.valid) {
                    // The first-start flag is saved before SetupActivity starts, the intent
                    // carries a boolean true under the key reset, and finishing this activity
                    // removes it from the back stack.
                    AppPreferences.getInstance().setFirstStart(true);
                    Intent intent = new Intent(VaultApp.getAppContext(), SetupActivity.class);
                    intent.putExtra("reset", true);
                    startActivity(intent);
                    getActivity().finish();
                }
            } catch (Exception e) {
                // Any exception from the step or from starting the activity is printed and
                // swallowed, which leaves the wizard on page 1 so Next can be pressed again.
                e.printStackTrace();
            }
        }
    }

    public void goBack() {
        // Back from page 1 returns to page 0 without undoing the first submission; from page 0 it
        // closes the activity.
        if (pageIndex > 0) {
            pager.setCurrentItem(pageIndex - 1);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Static because neither step needs the enclosing fragment. goNext casts positions 0 and 1 to
     * SetupStepFragment and ResetStepFragment, so getItem must keep that order.
     */
    public static class ResetPagerAdapter extends FragmentPagerAdapter {

        ResetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is fixed at two, so getItem is asked only for positions 0 and 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new SetupStepFragment();
            } else if (position == 1) {
                return new ResetStepFragment();
            }
            return null;
        }
    }
}
