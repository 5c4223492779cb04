package callbacks;

/**
 * Result extras shared between screens.
 */
public class ResultExtras {
    /** A true boolean asks MainActivity to open the paywall. */
    public static final String SHOW_PREMIUM = "show_premium";
}
