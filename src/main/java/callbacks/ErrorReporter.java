package callbacks;

import android.util.Log;

/**
 * Reports errors that the app catches and carries on from. They go to Logcat under the tag
 * "ErrorReporter".
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public static void report(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void log(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
