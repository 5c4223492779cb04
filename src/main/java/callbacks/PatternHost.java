package callbacks;

/**
 * Told by the pattern step of the setup wizard how the drawing goes.
 */
public interface PatternHost {
    void onPinEntered(char[] pattern);

    void onPinConfirmed(char[] pattern);

    void disableNextButton();

    void onDismissed();
}
