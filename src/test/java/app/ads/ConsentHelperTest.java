package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import broadcast.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class ConsentHelperTest {
    @Test
    public void consentRequestBroadcastsWhetherPrivacyOptionsAreRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Intent> received = new ArrayList<>();
        BroadcastHelper.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION"));

        ConsentHelper.requestConsent(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertFalse(received.get(0).getBooleanExtra("PRIVACY_OPTIONS_REQUIRED", true));
    }
}
