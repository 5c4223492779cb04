package util;

import android.app.Activity;

/**
 * Called when the first-run setup starts. The app keeps no state for it: the lock session is
 * kept by the lock screen's own classes.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public void start(Activity activity) {
    }
}
