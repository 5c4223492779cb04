/*
 * Stand-in for the Reprint fingerprint library's failure reasons (see FingerprintAuth).
 */
package fingerprint;

public enum FailureReason {
    AUTHENTICATION_FAILED, SENSOR_FAILED, LOCKED_OUT
}
