/*
 * Wraps the device policy service for this app's admin component. The constructor resolves the
 * DevicePolicyManager and a ComponentName for the nested PolicyAdmin receiver. isAdminActive then
 * asks the service whether that receiver is currently an active device admin. When the admin is
 * turned off, PolicyAdmin wipes the APP_PREF preferences.
 */
package com.jalleria.photo.vault.fotox.pro.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Policy {

    /**
     * Six password quality constants, ordered from no requirement up to complex passwords, so a
     * higher index means a stricter quality.
     */
    static final int[] POLICY_LEVELS = {
            DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED,
            DevicePolicyManager.PASSWORD_QUALITY_SOMETHING,
            DevicePolicyManager.PASSWORD_QUALITY_NUMERIC,
            DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC,
            DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC,
            DevicePolicyManager.PASSWORD_QUALITY_COMPLEX
    };

    public static class PolicyAdmin extends DeviceAdminReceiver {

        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);

            // Clear the app preferences when device admin is disabled.
            SharedPreferences pref = context.getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
            // commit writes the cleared preferences synchronously, so they are gone before
            // onDisabled returns.
            pref.edit().clear().commit();
        }
    }

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    private int pendingCount;
    private int errorCount;
    @SuppressWarnings("unused") private Context context;

    public Policy(Context context) {
        this.context = context;
        this.activeLevel = -1;
        this.pendingCount = 0;
        this.errorCount = 0;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.adminComponent = new ComponentName(context, PolicyAdmin.class);
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }


    private int activeLevel;

    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }
}
