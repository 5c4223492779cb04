/*
 * Tests three screens that each end with a single button: help opened from the backup page, the
 * exit confirmation with its native ad slot, and the consent screen a first run in an EU time zone
 * starts. Each test builds the activity from the intent main started, or directly, clicks its
 * button, and checks the result code and that the activity is finishing. MainScreenTest supplies
 * startMain() and freshProcess(). The consent test changes the JVM's default time zone and
 * restores it in a finally block.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalleria.photo.vault.fotox.pro.cloud.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import app.ads.InAppAdManager;
import app.resources.ViewIds;

/** The help screens, the exit confirmation with its native ad, and the consent screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpExitConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpFromTheBackupPage() {
        MainActivity main = MainScreenTest.startMain().get();
        ViewPager pager = main.getViewPager();
        // Page 1 of the main pager holds the BackupFragment, whose help image starts the help
        // screen.
        BackupFragment backup = (BackupFragment) ((MainPagerAdapter) pager.getAdapter()).getPageFragment(pager, 1);
        backup.getView().findViewById(ViewIds.helpImage).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        screen.findViewById(ViewIds.help_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitConfirmationShowsTheNativeAdToFreeUsers() {
        // The ad manager is a singleton shared by the whole process, so clearing adManager before
        // start(app) keeps an earlier test's ad state out of this one.
        InAppAdManager.getInstance().adManager = null;
        InAppAdManager.getInstance().start(app);
        ExitDialogActivity exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
        ViewGroup ad = exit.findViewById(ViewIds.native_ad_container);
        // The native ad slot is filled, and its title view shows "Ad".
        assertEquals("Ad", ((TextView) ad.findViewById(ViewIds.native_ad_title)).getText().toString());
        exit.findViewById(ViewIds.exit_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        // A second exit dialog is cancelled; it must report RESULT_CANCELED, and a native ad is
        // loaded again for next time.
        exit = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
        exit.findViewById(ViewIds.exit_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertNotNull("preloading is on again", InAppAdManager.getInstance().adManager.getNativeAd());
    }

    @Test
    public void firstRunInTheEuAsksForConsent() {
        // TimeZone.setDefault changes the whole JVM, so the old zone is saved here and restored in
        // finally.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Resets the app to a first run in a new process, so MainActivity goes through its
            // first-run screens.
            MainScreenTest.freshProcess();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent consent;
            // Main may start other activities first, so started intents are drained until the
            // PrivacyActivity one comes up or none are left.
            do {
                consent = shadowOf(main).getNextStartedActivity();
            } while (consent != null && !new ComponentName(app, PrivacyActivity.class).equals(consent.getComponent()));
            assertNotNull("the consent screen starts", consent);
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, consent).setup().get();
            // Agreeing ends the consent screen with RESULT_OK.
            privacy.findViewById(ViewIds.agreeButton).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
            assertTrue(privacy.isFinishing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
