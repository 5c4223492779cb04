/*
 * Stand-in for the Reprint fingerprint library's listener (see FingerprintAuth). fatal is true
 * when the reading has ended.
 */
package fingerprint;

public interface AuthListener {
    void onFailure(FailureReason reason, boolean fatal, CharSequence message, int moduleTag, int errorCode);

    void onSuccess(int moduleTag);
}
