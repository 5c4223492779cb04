package sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalleria.photo.vault.fotox.pro.cloud.CloudSyncService;

/**
 * Turns the sync service's broadcasts, and the consent helper's privacy-options broadcast, into
 * messages for its handler: a status change is event 1 with the status extra (0 or 1) as arg1, a
 * finished full sync is event 12, and the privacy-options status is event 11111 with arg1 1 when
 * the options are required.
 */
public class CloudSyncReceiver extends BroadcastReceiver {

    private final Handler handler;

    public CloudSyncReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (action.equals("PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION")) {
            boolean required = intent.getBooleanExtra("PRIVACY_OPTIONS_REQUIRED", false);
            handler.obtainMessage(11111, required ? 1 : 0, 0).sendToTarget();
        } else if (action.equals(CloudSyncService.fullSyncMainActivityAction)
                || action.equals(CloudSyncService.fullSyncBackupFragmentAction)) {
            handler.obtainMessage(CloudSyncService.statusDownloadDone, 0, 0).sendToTarget();
        } else {
            handler.obtainMessage(CloudSyncService.statusIdle,
                    intent.getIntExtra(CloudSyncService.statusChangedAction, 0), 0).sendToTarget();
        }
    }
}
