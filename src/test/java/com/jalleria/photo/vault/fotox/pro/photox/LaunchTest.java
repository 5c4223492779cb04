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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.InAppAdManager;
import callbacks.AdManager2;

/**
 * The start: the manifest's MAIN/LAUNCHER activity under Robolectric as the host. Run alone
 * (`mvn -B test -Dtest=LaunchTest`) it prints the screen each start reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(home, 0).activityInfo.name;
        assertEquals(LauncherActivity.class.getName(), launcher);
        assertTrue(Robolectric.buildActivity(LauncherActivity.class, home).setup().get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Start: " + launcher + " reached " + next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstStartOpensSetupALockedSessionTheLockScreenElseTheMainScreen() {
        AdManager2.setUnlocked(false);
        InAppAdManager.getInstance().adManager = null;
        Intent setup = launch();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("first", false));
        assertNotNull("a free user starts the ads", InAppAdManager.getInstance().adManager);

        AppPreferences.getInstance(app).setFirstStart(false);
        Intent lock = launch();
        assertEquals(ActivityLock.class.getName(), lock.getComponent().getClassName());
        assertEquals("LauncherActivityzikalazapera", lock.getStringExtra("locked activity name"));

        AdManager2.setUnlocked(true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        AppPreferences.getInstance(app).setPremium(true);
        InAppAdManager.getInstance().adManager = null;
        launch();
        assertNull("premium starts no ads", InAppAdManager.getInstance().adManager);
    }
}
