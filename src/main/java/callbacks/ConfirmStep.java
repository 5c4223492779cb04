package callbacks;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics of the setup wizard.
 */
public class ConfirmStep {

    /** Stores the user type ("US_USER" or "OTHER_USER") as a Firebase user property. */
    public static void logUserType(Context context, String userType) {
        FirebaseAnalytics.getInstance(context).setUserProperty("user_type", userType);
    }
}
