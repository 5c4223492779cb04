package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.jalleria.photo.vault.fotox.pro.applock.ActivityLock;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

/**
 * The lock launcher (not analytics): puts the lock screen in front of the screen that asks, telling
 * it the locked package and activity. The import screen also keeps one as its page controller,
 * which logs the page shown (a screen_view event).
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

    public Analytics(Activity activity, int page) {
        this(activity.getApplicationContext());
    }

    public void showPage(int page) {
        logScreen(page);
    }

    public static void logScreen(int page) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "page" + page);
        FirebaseAnalytics.getInstance(VaultApp.getAppContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
