/*
 * Starts the launcher activity under Robolectric and checks which screen each start hands off to.
 * One pair of local servers serves the whole class: it is started and pointed at by the settings
 * before any test and stopped after all of them. The single test changes the app state between
 * four launches: first start, then a cleared first-start flag while locked, then unlocked, then
 * premium. Each launch reads the screen it started from the application shadow.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalleria.photo.vault.fotox.pro.applock.ActivityLock;
import com.jalleria.photo.vault.fotox.pro.wizards.SetupActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.ads.InAppAdManager;
import callbacks.AdManager2;
import cloudbackup.BackupServer;
import statsserver.StatsServer;

/**
 * The start: the manifest's MAIN/LAUNCHER activity under Robolectric as the host. Run alone
 * (`mvn -B test -Dtest=LaunchTest`) it prints the screen each start reaches. The app runs against
 * the replacement stats/config and backup servers, started on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static StatsServer stats;
    private static BackupServer backup;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws IOException {
        stats = new StatsServer();
        stats.pointSettings();
        // The L makes the product a long: 5 * 1024 * 1024 * 1024 = 5368709120, which would
        // overflow int arithmetic.
        backup = new BackupServer(5L * 1024 * 1024 * 1024);
        backup.pointSettings();
    }

    @AfterClass
    public static void stopServers() {
        stats.stop();
        backup.stop();
    }

    /**
     * Resolves the MAIN/LAUNCHER activity through the package manager and asserts it is
     * LauncherActivity. It then creates that activity, which must finish itself. It returns the
     * intent it started, which getNextStartedActivity takes off the application shadow's queue, so
     * each launch sees only its own start.
     */
    private Intent launch() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null if the manifest declares no launcher for the package, and
        // the chained field access would then throw.
        String launcher = app.getPackageManager().resolveActivity(home, 0).activityInfo.name;
        assertEquals(LauncherActivity.class.getName(), launcher);
        // isFinishing is true here because the launcher forwards to another screen and closes in
        // its own setup.
        assertTrue(Robolectric.buildActivity(LauncherActivity.class, home).setup().get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Start: " + launcher + " reached " + next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstStartOpensSetupALockedSessionTheLockScreenElseTheMainScreen() {
        AdManager2.setUnlocked(false);
        // Nulling the ad manager lets the assertion below show that this launch created it.
        InAppAdManager.getInstance().adManager = null;
        Intent setup = launch();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("first", false));
        assertNotNull("a free user starts the ads", InAppAdManager.getInstance().adManager);

        // Clearing the first-start flag moves the next launch past setup; the session is still
        // locked, so it goes to the lock screen.
        AppPreferences.getInstance(app).setFirstStart(false);
        Intent lock = launch();
        assertEquals(ActivityLock.class.getName(), lock.getComponent().getClassName());
        assertEquals("LauncherActivityzikalazapera", lock.getStringExtra("locked activity name"));

        AdManager2.setUnlocked(true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        AppPreferences.getInstance(app).setPremium(true);
        // Nulled again so the following assertion sees only what this premium launch does.
        InAppAdManager.getInstance().adManager = null;
        launch();
        assertNull("premium starts no ads", InAppAdManager.getInstance().adManager);
    }
}
