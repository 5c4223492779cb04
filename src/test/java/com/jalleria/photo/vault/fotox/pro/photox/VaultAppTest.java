package com.jalleria.photo.vault.fotox.pro.photox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.pelririx.android.billing.PelririxBillingStats;
import com.pelririx.android.stats.PelririxStats;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import state.SdkState;

@RunWith(RobolectricTestRunner.class)
public class VaultAppTest {

    private static Field field(String name) throws NoSuchFieldException {
        Field field = PelririxStats.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void startingTheAppStartsBothSdksAndForwardsTheStatsEventsToFirebase() throws Exception {
        PelririxStats.sdkState = SdkState.NOT_INITIALISED;
        field("firebaseEventCallback").set(null, null);
        PelririxBillingStats.INSTANCE.setInitialized(false);

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(SdkState.INITIALISED, PelririxStats.sdkState);
        assertTrue(PelririxBillingStats.INSTANCE.isInitialized());
        PelririxStats.INSTANCE.sendFirebaseEvent("app_started", new Bundle());
        // Without a callback the SDK would keep the event queued.
        assertTrue(((List<?>) field("earlyFirebaseEventsList").get(null)).isEmpty());
    }
}
