package startup;

import android.app.Activity;

/**
 * Called first by the launcher screen. The process-wide set-up runs in VaultApp.onCreate, so
 * nothing is left to do here.
 */
public class LaunchSetup {

    public static void apply(Activity activity) {
    }
}
