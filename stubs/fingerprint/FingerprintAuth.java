/*
 * Stand-in for the Reprint fingerprint library (a device: not served here), called by the app
 * under this obfuscated name: a plain pass-through to Android's FingerprintManager, which
 * Robolectric shadows. Reprint's rules kept: a bad read is reported as a non-fatal failure, an
 * error that ends the reading as a fatal one, and a cancel is not reported.
 */
package fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintAuth {
    private static final int MODULE_TAG = 1;

    private static FingerprintManager manager;
    private static CancellationSignal cancellation;

    public static void initialize(Context context) {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isHardwareAvailable() {
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasEnrolledFingerprints() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public static void authenticate(final AuthListener listener) {
        cancelAuthentication();
        cancellation = new CancellationSignal();
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSuccess(MODULE_TAG);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFailure(FailureReason.AUTHENTICATION_FAILED, false, null, MODULE_TAG, 0);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onFailure(FailureReason.SENSOR_FAILED, false, helpString, MODULE_TAG, helpCode);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    listener.onFailure(FailureReason.LOCKED_OUT, true, errString, MODULE_TAG, errorCode);
                }
            }
        }, null);
    }

    public static void cancelAuthentication() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }
}
