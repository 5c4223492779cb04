package analytics;

import android.content.Context;
import android.content.Intent;

import com.jalleria.photo.vault.fotox.pro.applock.ActivityLock;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

/**
 * The lock launcher (not analytics): puts the lock screen in front of the screen that asks, telling
 * it the locked package and activity.
 */
public class Analytics {
    private final Context context;

    private Analytics(Context context) {
        this.context = context;
    }

    public static Analytics getInstance() {
        return getInstance(VaultApp.getAppContext());
    }

    /** Holds only the application context, so each call may make its own. */
    public static Analytics getInstance(Context context) {
        return new Analytics(context.getApplicationContext());
    }

    public void checkLock(String lockedPackage, String lockedActivity) {
        Intent intent = new Intent(context, ActivityLock.class);
        intent.putExtra("locked package name", lockedPackage);
        intent.putExtra("locked activity name", lockedActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
