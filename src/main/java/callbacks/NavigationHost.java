package callbacks;

/**
 * Told by a wizard page whether its input is complete, so the host can update its Next step.
 */
public interface NavigationHost {
    void onStepStateChanged(int page, String hint, boolean valid);
}
