package com.jalleria.photo.vault.fotox.pro.photox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.jalleria.photo.vault.fotox.pro.deviceadmin.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final AppPreferences prefs = AppPreferences.of(RuntimeEnvironment.getApplication());

    @Test
    public void namesThatCallersMixReadAndWriteOneValue() {
        prefs.setAccountName("user@example.com");
        assertEquals("user@example.com", prefs.getCloudAccount());
        prefs.setVaultBackupActive(true);
        assertTrue(prefs.isBackupEnabled() && prefs.isCloudSyncEnabled());
        prefs.setVaultBackupWifi(false);
        assertFalse(prefs.isWifiOnly() || prefs.isUnmeteredOnly());
        prefs.setBackupStatus(5);
        assertEquals(5, prefs.getSyncStatus());
        prefs.setUsedSpace(42L);
        assertEquals(42L, prefs.getCloudUsedSpace());
        prefs.setThemeId(7);
        assertEquals(7, AppPreferences.getInstance().getCurrentTheme());
        prefs.setShootImageCurrentPhotoPath("/x/shot.jpg");
        assertEquals("/x/shot.jpg", prefs.getCameraImagePath());
        prefs.setFirstRun(false);
        assertFalse(prefs.isFirstStart());
    }

    @Test
    public void paletteGettersGiveTheStoredColoursAndTheme1Before() {
        assertEquals(ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.theme1_background_dark),
                prefs.getDarkColor());
        prefs.setActionBarColor(Color.RED);
        prefs.setBackgroundDarkColor(Color.BLUE);
        assertEquals(Color.RED, prefs.getPrimaryColor());
        assertEquals(Color.BLUE, prefs.getDarkColor());
        assertEquals(Color.BLUE & 0xFFFFFF, prefs.getDarkTransparentColor2() & 0xFFFFFF);
    }

    @Test
    public void retriesRunOutAfterThreeAndResetWithZero() {
        assertTrue(prefs.updateRetryCount(1) && prefs.updateRetryCount(1) && prefs.updateRetryCount(1));
        assertFalse(prefs.updateRetryCount(1));
        prefs.updateRetryCount(0);
        assertTrue(prefs.updateRetryCount(1));
    }

    @Test
    public void disablingTheDeviceAdminWipesTheSettings() {
        prefs.setPinCode("1234");
        new Policy.PolicyAdmin().onDisabled(RuntimeEnvironment.getApplication(), new Intent());
        assertNull(prefs.getPinCode());
    }
}
