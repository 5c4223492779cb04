/*
 * Checks that the application's onCreate starts both Pelririx SDKs and that stats events reach
 * Firebase Analytics. A Robolectric shadow replaces FirebaseAnalytics.logEvent and records each
 * event name in a static list that the test reads. The test resets both SDK flags before calling
 * onCreate.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelririx.android.billing.PelririxBillingStats;
import com.pelririx.android.stats.PelririxStats;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import state.SdkState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VaultAppTest.LoggedEvents.class)
public class VaultAppTest {

    /** Firebase Analytics keeps the names of the events logged to it. */
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Never cleared, so names from earlier logEvent calls stay; the test uses contains, which
         * tolerates them.
         */
        static final List<String> names = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            names.add(name);
        }
    }

    @Test
    public void startingTheAppStartsBothSdksAndForwardsTheStatsEventsToFirebase() {
        // Robolectric already ran onCreate when it created the application. Resetting both flags
        // first means the assertions reflect the explicit call below.
        PelririxStats.sdkState = SdkState.NOT_INITIALISED;
        PelririxBillingStats.INSTANCE.setInitialized(false);

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(SdkState.INITIALISED, PelririxStats.sdkState);
        assertTrue(PelririxBillingStats.INSTANCE.isInitialized());
        // The event should pass through the SDK to the shadowed logEvent.
        PelririxStats.INSTANCE.sendFirebaseEvent("app_started", new Bundle());
        assertTrue(LoggedEvents.names.contains("app_started"));
    }
}
