/*
 * Tests the main screen and provides static helpers that the other test classes reuse. startMain
 * clears billing and folder state, marks first start done and the session unlocked, then creates
 * MainActivity. waitFor alternates idling the main looper with short sleeps so background threads
 * can post their results. The tests walk the pager, drawer, upsell bar and back key, then check
 * the lock on resume and the storage permission refusal. A last test checks that a destroyed
 * screen ignores later purchase updates.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalleria.photo.vault.fotox.pro.applock.ActivityLock;
import com.jalleria.photo.vault.fotox.pro.applock.BreakInListActivity;
import com.jalleria.photo.vault.fotox.pro.photodesk.FolderFragment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.lock.ui.ThemeFragment;
import app.resources.ViewIds;
import billing.AdLoader;
import callbacks.AdManager2;
import util.AdSchedule;

/** The main screen: its pager, drawer, bottom bar, back key, storage permission and lock. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;

    @Before
    public void setUp() {
        prefs = AppPreferences.getInstance(app);
    }

    /** As in a new process: no billing state or folder list left by an earlier test's application. */
    static void freshProcess() {
        // Static singletons outlive the application Robolectric creates for each test. Nulling
        // AdLoader's instance field makes the next getInstance build a new one.
        try {
            Field billing = AdLoader.class.getDeclaredField("instance");
            billing.setAccessible(true);
            billing.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Wrapped so a missing or inaccessible field fails the test rather than being ignored.
            throw new AssertionError(e);
        }
        // Also empties the folder list kept by the fragment that createForType returns.
        FolderFragment.createForType(0).clearFolders();
    }

    /** The main screen after setup and unlock. */
    static ActivityController<MainActivity> startMain() {
        freshProcess();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstStart(false);
        AdManager2.setUnlocked(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until done, while the app's background tasks work. */
    static void waitFor(BooleanSupplier done) {
        // Up to 250 rounds with 20 ms sleeps, about five seconds plus idle time. The condition is
        // checked after each idle, so one that is already true returns after a single idle; fail()
        // carries no message.
        for (int i = 0; i < 250; i++) {
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A chooser intent has no component, so its action is returned instead; null means nothing
        // was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void vaultAndBackupPagesDrawerAdsAndBackToTheExitDialog() {
        MainActivity main = startMain().get();
        idle();
        ViewPager pager = main.getViewPager();
        MainPagerAdapter pages = (MainPagerAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertTrue(pages.getPageFragment(pager, 0) instanceof MainPageViews);
        assertNotNull("the vault page holds the folder list", main.getFolderFragment());
        BackupFragment backup = (BackupFragment) pages.getPageFragment(pager, 1);
        pager.setCurrentItem(1);
        // The animating flag is set by showing the backup page, so it is checked right after
        // setCurrentItem(1).
        assertTrue("showing the backup page turns the quota wheel", backup.animating);
        pager.setCurrentItem(0);

        main.findViewById(ViewIds.menu_break_in).performClick();
        assertEquals(BreakInListActivity.class.getName(), started(main));
        main.findViewById(ViewIds.menu_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(main));
        main.findViewById(ViewIds.menu_theme).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ChangeThemeFragment") instanceof ThemeFragment);
        // With the theme picker open, back removes that fragment instead of starting the exit
        // dialog.
        main.onBackPressed();
        idle();
        assertNull("back closes the theme picker first", main.getSupportFragmentManager().findFragmentByTag("ChangeThemeFragment"));

        View upsell = main.findViewById(ViewIds.upsell_container);
        assertEquals("a free user sees the upsell bar", View.VISIBLE, upsell.getVisibility());
        // Closing the upsell bar hides it and also changes the ad mode that AdSchedule reports.
        main.findViewById(ViewIds.upsell_close).performClick();
        assertEquals(View.GONE, upsell.getVisibility());
        assertEquals(5, AdSchedule.getAdMode(main));

        // Back with nothing open starts ExitDialogActivity for a result; a RESULT_OK answer
        // finishes the main screen.
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ExitDialogActivity.class.getName(), exit.getComponent().getClassName());
        shadowOf(main).receiveResult(exit, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void locksOnResumeAndClosesWithoutStorage() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // Locking the session after startup makes the next resume start ActivityLock with the
        // locked activity and package names as extras.
        AdManager2.setUnlocked(false);
        controller.pause().resume();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLock.class.getName(), lock.getComponent().getClassName());
        assertEquals("MainActivityzikalazapera", lock.getStringExtra("locked activity name"));
        assertEquals("com.smsrobot.zikalazapera", lock.getStringExtra("locked package name"));

        // A vault folder that can't be written asks for the media permissions; a refusal closes the screen.
        prefs.setDefaultStorageLocationNew("/proc");
        main = startMain().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        assertFalse(main.isFinishing());
        // Two denials answer the request; only its first permission, READ_MEDIA_IMAGES, is
        // asserted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void aClosedMainScreenNoLongerHearsPurchases() throws Exception {
        // The screen is destroyed before the purchase arrives, so no listener may show the account
        // dialog.
        startMain().destroy();
        AdLoader.getInstance(app).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"premium\",\"purchaseState\":0}", "signature")));
        // Idling runs anything the purchase update posted before the dialog check.
        idle();
        assertNull("no account dialog over the closed screen", ShadowDialog.getLatestDialog());
    }
}
