package com.jalleria.photo.vault.fotox.pro.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.jalleria.photo.vault.fotox.pro.deviceadmin.Policy;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.resources.StringIds;
import app.resources.ViewIds;
import callbacks.AdManager2;

@RunWith(RobolectricTestRunner.class)
public class PreventUninstallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    private final ComponentName admin = new ComponentName(app, Policy.PolicyAdmin.class);

    @Before
    public void unlocked() {
        AdManager2.setUnlocked(true);
    }

    @Test
    public void theButtonAsksTheSystemToAddTheVaultAsDeviceAdmin() {
        Activity screen = Robolectric.buildActivity(PreventUninstallActivity.class).setup().get();
        Button action = screen.findViewById(ViewIds.prevent_uninstall_button);
        assertEquals(app.getString(StringIds.prevent_uninstall_activate), action.getText().toString());
        action.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(10, ask.requestCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anActiveAdminIsRemovedByTheSameButtonAndItsRemovalWipesTheSettings() {
        shadowOf(policies).setActiveAdmin(admin);
        AppPreferences.getInstance(app).setPinCode("1234");
        Activity screen = Robolectric.buildActivity(PreventUninstallActivity.class).setup().get();
        Button action = screen.findViewById(ViewIds.prevent_uninstall_button);
        assertEquals(app.getString(StringIds.prevent_uninstall_deactivate), action.getText().toString());
        action.performClick();
        assertFalse(policies.isAdminActive(admin));
        // The system then tells the admin receiver.
        new Policy.PolicyAdmin().onDisabled(app, new Intent());
        assertNull(AppPreferences.getInstance(app).getPinCode());
    }
}
