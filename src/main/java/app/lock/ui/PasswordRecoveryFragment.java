/*
 * Runs a two-page wizard driven only by buttons. Page 0 is an entry step that fills a PinResult,
 * and page 1 is a summary bound to that result. The page-change listener keeps pageIndex, the
 * button labels and the page style in step with the pager, and goNext and goBack branch on
 * pageIndex. Next on page 0 validates the entry and moves forward. Next on page 1 writes the
 * email, question and answer held in result to AppPreferences and closes the activity, while Back
 * on page 0 closes it with nothing saved.
 */
package app.lock.ui;

import app.resources.ViewIds;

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
import com.jalleria.photo.vault.fotox.pro.wizards.NonSwipeableViewPager;
import com.jalleria.photo.vault.fotox.pro.wizards.PasswordRecoverySetupActivity;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import callbacks.NavigationHost;
import callbacks.PremiumObserver;
import util.DimenUtil;

/**
 * Two-step wizard that collects the password recovery details and stores them
 * in the app preferences.
 */
public class PasswordRecoveryFragment extends Fragment implements PremiumObserver, NavigationHost {

    private NonSwipeableViewPager pager;
    private RecoveryPagerAdapter pagerAdapter;
    private FrameLayout nextButton;
    private LinearLayout backButton;
    private ImageView iconView;
    private TextView subtitleText;
    private TextView titleText;
    private LinearLayout footerLayout;
    /**
     * Current pager position, written only by the page-change listener; goNext and goBack read it
     * to decide what each button does.
     */
    private int pageIndex;

    /**
     * Entry data from page 0; goNext on page 1 reads its fields, relying on the earlier successful
     * Next from page 0 having set it.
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
        pagerAdapter = new RecoveryPagerAdapter(getChildFragmentManager());
        pager = root.findViewById(ViewIds.wizard_pager);
        InkPageIndicator indicator = root.findViewById(ViewIds.page_indicator);

        nextButton = root.findViewById(ViewIds.next_button);
        backButton = root.findViewById(ViewIds.back_button);

        nextButton.setOnClickListener(this::onNextClicked);
        backButton.setOnClickListener(this::onBackClicked);

        titleText = root.findViewById(ViewIds.next_label);
        subtitleText = root.findViewById(ViewIds.back_label);
        iconView = root.findViewById(ViewIds.back_icon);
        footerLayout = root.findViewById(ViewIds.button_bar);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Labels are set only for positions 0 and 1, the only ones the adapter offers,
                // while the style is applied for any position.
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
        // With swiping off, pages change only through goNext and goBack, so page 1 is reached only
        // after page 0 passed validation and result was set.
        pager.setSwipeable(false);
        indicator.setViewPager(pager);
        // The listener does not fire for the page shown at start, so the first-page style is
        // applied here by hand; the page 0 labels stay as the layout defines them.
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
        // Page 0 gets the wizard_bar colour with the first-page drawables and tints; any other
        // position gets the second-page set. Nothing is styled unless the host is a
        // PasswordRecoverySetupActivity, because getContainer comes from that type.
        if (position == 0) {
            if (setup instanceof PasswordRecoverySetupActivity) {
                DimenUtil.applyWindowInsets(setup, ((PasswordRecoverySetupActivity) setup).getContainer(),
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
            if (setup instanceof PasswordRecoverySetupActivity) {
                DimenUtil.applyWindowInsets(setup, ((PasswordRecoverySetupActivity) setup).getContainer(),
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

    @Override
    public void onStepStateChanged(int page, String hint, boolean valid) {
        // Next is enabled and fully opaque only when valid is true, otherwise disabled at half
        // opacity; page and hint are not used.
        nextButton.setEnabled(valid);
        nextButton.setAlpha(valid ? 1.0f : 0.5f);
    }

    public void goNext() {
        if (pageIndex == 0) {
            // collectData receives a fresh PinResult and its return value replaces result; a null
            // return or valid set to false leaves the wizard on page 0.
            PinResult r = new PinResult();
            // FragmentPagerAdapter.instantiateItem hands back the fragment the child manager
            // already holds for this position, so this reaches the live entry page rather than a
            // new copy.
            PasswordEmailFragment s = (PasswordEmailFragment) pagerAdapter.instantiateItem(pager, pageIndex);
            result = s.collectData(r);

            if (result != null) {
                if (result.valid) {
                    pager.setCurrentItem(pageIndex + 1);
                    // The page listener has already moved pageIndex to the summary page.
                    ((PasswordSummaryFragment) pagerAdapter.instantiateItem(pager, pageIndex)).bindData(result);
                }
            }
        } else {
            // These three values are saved only here, right before finish, so leaving the wizard
            // any other way stores nothing.
            AppPreferences.getInstance().setSecurityEmail(result.email);
            AppPreferences.getInstance().setSecurityQuestion(result.question);
            AppPreferences.getInstance().setSecurityAnswer(result.answer);
            getActivity().finish();
        }
    }

    public void goBack() {
        // From page 1, Back returns to the entry page, where result stays until the next Next
        // replaces it; from page 0, Back closes the activity.
        if (pageIndex > 0) {
            pager.setCurrentItem(pageIndex - 1);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Inner rather than static because getItem passes the enclosing fragment to the entry step as
     * its listener.
     */
    public class RecoveryPagerAdapter extends FragmentPagerAdapter {

        public RecoveryPagerAdapter(FragmentManager fm) {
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
                // Only the entry step is given this fragment as listener; the summary step is
                // created without one.
                PasswordEmailFragment f = PasswordEmailFragment.newInstance(6, false);
                f.setListener(PasswordRecoveryFragment.this);
                return f;
            } else if (position == 1) {
                return PasswordSummaryFragment.newInstance(6);
            }
            return null;
        }
    }
}
