/*
 * Sends phone-state broadcasts through the application and checks AdManager2's lock flag
 * afterwards. Each test starts with the session unlocked. A ringing state then makes shouldLock
 * true, while an idle state leaves it false.
 */
package com.jalleria.photo.vault.fotox.pro.telephony;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callbacks.AdManager2;

@RunWith(RobolectricTestRunner.class)
public class CallBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void unlocked() {
        // Run before each test so the lock state starts the same.
        AdManager2.setUnlocked(true);
    }

    private void phoneState(String state) {
        // The broadcast is only queued here; the idle that follows delivers it to the registered
        // receivers before the assertion reads the flag.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRingingCallLocksTheVault() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(AdManager2.shouldLock());
    }

    @Test
    public void theEndOfACallLeavesTheSessionAsItIs() {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(AdManager2.shouldLock());
    }
}
