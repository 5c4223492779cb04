/*
 * Drives the theme picker through the real main activity under Robolectric and checks what it
 * writes to AppPreferences: the chosen theme number and the background colour from that theme's
 * palette. Each test calls open() to build the activity and tap the theme menu, then pick() to tap
 * one theme button. Both helpers drain the main looper so that posted work has run before the
 * assertions. Premium comes from the preferences, and in the last test it is withdrawn by a
 * purchase query answered through the AdLoader singleton.
 */
package app.lock.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import app.resources.R;
import app.resources.ViewIds;
import billing.AdLoader;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values set here before open() are what the screen built by open() sees, which the premium
     * and current-theme tests rely on.
     */
    private final AppPreferences prefs = AppPreferences.of(app);
    private ActivityController<MainActivity> controller;
    private Activity main;

    @Before
    public void setUp() {
        prefs.setFirstStart(false);
    }

    /** The picker leaves AdLoader's listeners when its screen goes. */
    @After
    public void tearDown() {
        // Every test here calls open(), so controller is never null when this runs.
        controller.destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(ViewIds.menu_theme).performClick();
        // Runs whatever the click posted to the main thread before the next tap or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int button) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingAThemeStoresItAndAppliesItsPalette() {
        open();
        pick(R.id.theme3_button);

        assertEquals(3, prefs.getCurrentTheme());
        assertEquals(ContextCompat.getColor(app, R.color.theme3_background), prefs.getBackgroundColor());
    }

    @Test
    public void freeUsersKeepTheirThemeWhenTheyPickAPremiumOne() {
        // Theme 2 is stored first so the assertions can tell a kept theme from a reset. Premium is
        // never set in this test, so theme 7 must be refused.
        prefs.setCurrentTheme(2);
        open();
        pick(R.id.theme7_button);

        assertEquals(2, prefs.getCurrentTheme());
        assertEquals(ContextCompat.getColor(app, R.color.theme2_background), prefs.getBackgroundColor());
    }

    @Test
    public void aPremiumThemeFallsBackToTheme1WhenPremiumEnds() {
        prefs.setPremium(true);
        open();
        pick(R.id.theme8_button);
        assertEquals(8, prefs.getCurrentTheme());

        // An OK answer with an empty purchase list stands for premium having ended. The picker is
        // still open and registered, so it resets the theme to 1 and the palette to theme 1's
        // colours.
        AdLoader.getInstance(app).onQueryPurchasesResponse(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, prefs.getCurrentTheme());
        assertEquals(ContextCompat.getColor(app, R.color.theme1_background), prefs.getBackgroundColor());
    }
}
