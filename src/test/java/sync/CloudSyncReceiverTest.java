package sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lock.ui.ColorChangeListener;
import broadcast.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncReceiverTest {

    @Test
    public void syncBroadcastsReachTheListenerAsEvents() {
        StringBuilder events = new StringBuilder();
        ColorChangeListener listener = (event, arg1, arg2) -> events.append(event).append('/').append(arg1).append(';');
        Context context = RuntimeEnvironment.getApplication();
        BroadcastHelper broadcasts = BroadcastHelper.getInstance(context);
        IntentFilter filter = new IntentFilter("Clound_Valt_X_Intent");
        filter.addAction("Clound_Valt_X_full_sync_main_activity");
        filter.addAction("PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION");
        broadcasts.registerReceiver(new CloudSyncReceiver(new WeakHandler(listener)), filter);

        broadcasts.sendBroadcast(new Intent("Clound_Valt_X_Intent").putExtra("Clound_Valt_X_status_changed", 1));
        broadcasts.sendBroadcast(new Intent("Clound_Valt_X_full_sync_main_activity"));
        broadcasts.sendBroadcast(new Intent("PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION").putExtra("PRIVACY_OPTIONS_REQUIRED", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1/1;12/0;11111/1;", events.toString());
    }
}
