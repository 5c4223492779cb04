/*
 * Shows ten theme choices, stores the chosen number in AppPreferences and has the host
 * MainActivity apply its palette. A click clears every container background, stores the theme and
 * marks its container. Themes 6 to 10 are stored only for premium users; otherwise the paywall
 * opens. highlightSelectedTheme then re-reads the stored number to apply the palette and mark the
 * container again. The fragment registers with the AdLoader singleton in onCreateView and
 * unregisters in onDestroy. Purchase updates go through onSubscriptionChanged to
 * refreshPremiumState on the main thread, which hides the badges for premium users or falls back
 * to theme 1.
 */
package app.lock.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;

import callbacks.PremiumObserver;

import billing.AdLoader;

import java.util.List;

import util.DimenUtil;

/**
 * The host activity must be a MainActivity, because highlightSelectedTheme and onUpgradeClick cast
 * to it.
 */
public class ThemeFragment extends Fragment  implements PremiumObserver, AdLoader.BillingListener {


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ThemeFragment() {}

    /**
     * These buttons are looked up only to attach themeClickListener. Their view ids decide which
     * theme a click means.
     */
    ImageButton themeButton1;
    ImageButton themeButton2;
    ImageButton themeButton3;
    ImageButton themeButton4;
    ImageButton themeButton5;
    ImageButton themeButton6;
    ImageButton themeButton7;
    ImageButton themeButton8;
    ImageButton themeButton9;
    ImageButton themeButton10;

    /**
     * refreshPremiumState hides these badges for premium users.
     */
    ImageView premiumBadge1;
    ImageView premiumBadge2;
    ImageView premiumBadge3;
    ImageView premiumBadge4;
    ImageView premiumBadge5;

    /**
     * A theme shows as selected through its container's background plus padding, not through the
     * button itself.
     */
    RelativeLayout themeContainer1;
    RelativeLayout themeContainer2;
    RelativeLayout themeContainer3;
    RelativeLayout themeContainer4;
    RelativeLayout themeContainer5;
    RelativeLayout themeContainer6;
    RelativeLayout themeContainer7;
    RelativeLayout themeContainer8;
    RelativeLayout themeContainer9;
    RelativeLayout themeContainer10;
    /**
     * Computed in onCreateView from paddingDp via DimenUtil.dpToPx. It stays 0 until then.
     */
    int paddingPx;
    int paddingDp = 2;


    View.OnClickListener themeClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing first leaves at most the new choice with a selection background.
            resetSelection();

            if (v.getId() == ViewIds.theme1_button) {
                AppPreferences.getInstance().setCurrentTheme(1);
                themeContainer1.setBackgroundResource(DrawableRes.theme_selected);
                themeContainer1.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            } else if (v.getId() == ViewIds.theme2_button) {
                AppPreferences.getInstance().setCurrentTheme(2);
                themeContainer2.setBackgroundResource(DrawableRes.theme_selected);
                themeContainer2.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            } else if (v.getId() == ViewIds.theme3_button) {
                AppPreferences.getInstance().setCurrentTheme(3);
                themeContainer3.setBackgroundResource(DrawableRes.theme_selected);
                themeContainer3.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            } else if (v.getId() == ViewIds.theme4_button) {
                AppPreferences.getInstance().setCurrentTheme(4);
                themeContainer4.setBackgroundResource(DrawableRes.theme_selected);
                themeContainer4.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            } else if (v.getId() == ViewIds.theme5_button) {
                AppPreferences.getInstance().setCurrentTheme(5);
                themeContainer5.setBackgroundResource(DrawableRes.theme_selected);
                themeContainer5.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            } else if (v.getId() == ViewIds.theme6_button) {
                // Themes 6 to 10 require premium
                if(AppPreferences.getInstance().isPremium()) {
                    AppPreferences.getInstance().setCurrentTheme(6);
                    themeContainer6.setBackgroundResource(DrawableRes.theme_selected);
                    themeContainer6.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                } else {
                    // The stored theme is unchanged here. For example, a non-premium user on theme
                    // 3 taps theme 8: all backgrounds are cleared, the paywall opens, and
                    // highlightSelectedTheme below re-marks theme 3.
                    openUpgradeScreen();
                }
            } else if (v.getId() == ViewIds.theme7_button) {
                if(AppPreferences.getInstance().isPremium()) {
                    AppPreferences.getInstance().setCurrentTheme(7);
                    themeContainer7.setBackgroundResource(DrawableRes.theme_selected);
                    themeContainer7.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                } else {
                    openUpgradeScreen();
                }
            } else if (v.getId() == ViewIds.theme8_button) {
                if(AppPreferences.getInstance().isPremium()) {
                    AppPreferences.getInstance().setCurrentTheme(8);
                    themeContainer8.setBackgroundResource(DrawableRes.theme_selected);
                    themeContainer8.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                } else {
                    openUpgradeScreen();
                }
            } else if (v.getId() == ViewIds.theme9_button) {
                if(AppPreferences.getInstance().isPremium()) {
                    AppPreferences.getInstance().setCurrentTheme(9);
                    themeContainer9.setBackgroundResource(DrawableRes.theme_selected);
                    themeContainer9.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                } else {
                    openUpgradeScreen();
                }
            } else if (v.getId() == ViewIds.theme10_button) {
                if(AppPreferences.getInstance().isPremium()) {
                    AppPreferences.getInstance().setCurrentTheme(10);
                    themeContainer10.setBackgroundResource(DrawableRes.theme_selected);
                    themeContainer10.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                } else {
                    openUpgradeScreen();
                }
            }

            // Reapplies the palette for the stored number and marks its container, which is what
            // restores the previous selection after a refused premium click.
            highlightSelectedTheme(false);
        }
    };

    /**
     * Does nothing when the fragment is detached or hosted by a different activity.
     */
    private void openUpgradeScreen() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity) {
            ((MainActivity)activity).showPremiumPaywall();
        }
    }

    private void resetSelection() {
        clearBackgrounds();
    }

    /**
     * setBackgroundResource(0) removes the background; the padding set on selection is left as it
     * is.
     */
    private void clearBackgrounds() {
        themeContainer1.setBackgroundResource(0);
        themeContainer2.setBackgroundResource(0);
        themeContainer3.setBackgroundResource(0);
        themeContainer4.setBackgroundResource(0);
        themeContainer5.setBackgroundResource(0);
        themeContainer6.setBackgroundResource(0);
        themeContainer7.setBackgroundResource(0);
        themeContainer8.setBackgroundResource(0);
        themeContainer9.setBackgroundResource(0);
        themeContainer10.setBackgroundResource(0);
    }


    /**
     * Pops MainActivity's fragment back stack. Calling it while detached or under another activity
     * throws, because of the unchecked cast.
     */
    private void onUpgradeClick(View v) {
        MainActivity parent = (MainActivity) getActivity();
        parent.popFragmentBackStack();
    }

    /**
     * When skipApplyTheme is true, only the container is marked and no palette is applied. A
     * stored value outside 1 to 10 matches no branch and changes nothing. The MainActivity cast is
     * used only when a palette has to be applied.
     */
    private void highlightSelectedTheme(boolean skipApplyTheme) {
        MainActivity activity;

        int currentTheme = AppPreferences.getInstance().getCurrentTheme();
        activity = ((MainActivity) getActivity());
        if(currentTheme == 1) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(1);
            }
            themeContainer1.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer1.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 2) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(2);
            }
            themeContainer2.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer2.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 3) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(3);
            }
            themeContainer3.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer3.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 4) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(4);
            }
            themeContainer4.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer4.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 5) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(5);
            }
            themeContainer5.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer5.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 6) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(6);
            }
            themeContainer6.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer6.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 7) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(7);
            }
            themeContainer7.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer7.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 8) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(8);
            }
            themeContainer8.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer8.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 9) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(9);
            }
            themeContainer9.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer9.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        } else if(currentTheme == 10) {
            if(!skipApplyTheme) {
                activity.applyThemePalette(10);
            }
            themeContainer10.setBackgroundResource(DrawableRes.theme_selected);
            themeContainer10.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        }
    }




    @Override
    public void onSubscriptionChanged() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> ThemeFragment.this.refreshPremiumState());
    }

    /**
     * For example, a non-premium user with stored theme 8 is reset to 1, and
     * highlightSelectedTheme(false) then applies palette 1 and marks container 1. It is also
     * called from onCreateView, so the check runs each time the view is built.
     */
    private void refreshPremiumState() {
        if(AppPreferences.getInstance().isPremium()) {
            premiumBadge1.setVisibility(View.GONE);
            premiumBadge2.setVisibility(View.GONE);
            premiumBadge3.setVisibility(View.GONE);
            premiumBadge4.setVisibility(View.GONE);
            premiumBadge5.setVisibility(View.GONE);
        } else {
            // Fall back to the first theme when a premium theme is selected without premium
            if(AppPreferences.getInstance().getCurrentTheme() > 5) {
                AppPreferences.getInstance().setCurrentTheme(1);
                highlightSelectedTheme(false);
            }
        }
    }

    /**
     * The result is ignored; this screen reacts only to purchase updates.
     */
    public void onBillingResponse(int result) {

    }

    /**
     * A purchase update refreshes as a premium change does. The other callbacks here get no calls.
     */
    @Override
    public void onPurchaseUpdated(Purchase purchase) {
        onSubscriptionChanged();
    }

    public void onPurchasesQueried(List purchases) {

    }

    public void onSkuDetailsLoaded(List skus) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(DrawableIds.fragment_theme, container, false);

        this.themeContainer1 = view.findViewById(ViewIds.theme1_container);
        this.themeContainer2 = view.findViewById(ViewIds.theme2_container);
        this.themeContainer3 = view.findViewById(ViewIds.theme3_container);
        this.themeContainer4 = view.findViewById(ViewIds.theme4_container);
        this.themeContainer5 = view.findViewById(ViewIds.theme5_container);
        this.themeContainer6 = view.findViewById(ViewIds.theme6_container);
        this.themeContainer7 = view.findViewById(ViewIds.theme7_container);
        this.themeContainer8 = view.findViewById(ViewIds.theme8_container);
        this.themeContainer9 = view.findViewById(ViewIds.theme9_container);
        this.themeContainer10 = view.findViewById(ViewIds.theme10_container);

        this.premiumBadge1 = view.findViewById(ViewIds.premium_badge1);
        this.premiumBadge2 = view.findViewById(ViewIds.premium_badge2);
        this.premiumBadge3 = view.findViewById(ViewIds.premium_badge3);
        this.premiumBadge4 = view.findViewById(ViewIds.premium_badge4);
        this.premiumBadge5 = view.findViewById(ViewIds.premium_badge5);

        this.themeButton1 = view.findViewById(ViewIds.theme1_button);
        themeButton1.setOnClickListener(themeClickListener);
        this.themeButton2 = view.findViewById(ViewIds.theme2_button);
        themeButton2.setOnClickListener(themeClickListener);
        this.themeButton3 = view.findViewById(ViewIds.theme3_button);
        themeButton3.setOnClickListener(themeClickListener);
        this.themeButton4 = view.findViewById(ViewIds.theme4_button);
        themeButton4.setOnClickListener(themeClickListener);
        this.themeButton5 = view.findViewById(ViewIds.theme5_button);
        themeButton5.setOnClickListener(themeClickListener);
        this.themeButton6 = view.findViewById(ViewIds.theme6_button);
        themeButton6.setOnClickListener(themeClickListener);
        this.themeButton7 = view.findViewById(ViewIds.theme7_button);
        themeButton7.setOnClickListener(themeClickListener);
        this.themeButton8 = view.findViewById(ViewIds.theme8_button);
        themeButton8.setOnClickListener(themeClickListener);
        this.themeButton9 = view.findViewById(ViewIds.theme9_button);
        themeButton9.setOnClickListener(themeClickListener);
        this.themeButton10 = view.findViewById(ViewIds.theme10_button);
        themeButton10.setOnClickListener(themeClickListener);

        // Uses the application context for the singleton. The matching removeListener call is in
        // onDestroy.
        AdLoader.getInstance(VaultApp.getAppContext()).addListener(this);

        Button upgradeBtn = (Button) view.findViewById(ViewIds.o0);
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeClick(v);
            }
        });

        // paddingPx must be set before refreshPremiumState, because that call may reach
        // highlightSelectedTheme, which pads the selected container.
        Resources r = getResources();
        paddingPx = (int) DimenUtil.dpToPx(r, paddingDp);

        refreshPremiumState();

        return view;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first. Any failure in either call is logged instead of thrown.
        try {
            super.onDestroy();

            AdLoader.getInstance(VaultApp.getAppContext()).removeListener(this);
        } catch (Throwable t) {
            Log.e("ChangeThemeFragment", "onDestroy", t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-marks the stored theme on each return to the screen without applying the palette
        // again, since the activity already has it.
        highlightSelectedTheme(true);
    }
}
