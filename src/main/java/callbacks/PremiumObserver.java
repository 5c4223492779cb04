package callbacks;

/**
 * Marks the setup screens that the hosting activity clears from its back stack before it shows
 * the next one.
 */
public interface PremiumObserver {
}
