/*
 * Keeps one instance per application context, which creates the low-importance notification
 * channel and builds ongoing notifications titled with the app name. buildNotification creates the
 * channel first, so callers need no separate setup call.
 */
package callbacks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.resources.R;

/**
 * The app's notification channel and the notifications shown while background work runs.
 */
public class WorkScheduler {

    private static final String CHANNEL_ID = "vault_work";

    private static WorkScheduler instance;

    private final Context context;

    private WorkScheduler(Context context) {
        this.context = context;
    }

    public static synchronized WorkScheduler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance, so the stored context always
        // matches the caller's.
        if (instance == null || instance.context != appContext) {
            instance = new WorkScheduler(appContext);
        }
        return instance;
    }

    /** Creates the notification channel, from Android 8. */
    public void schedule() {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists only updates its name, so repeated calls
            // are fine.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /** An ongoing notification with the given text and small icon. */
    public Notification buildNotification(int textRes, int iconRes) {
        schedule();
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setSmallIcon(iconRes)
                .setOngoing(true)
                .build();
    }
}
