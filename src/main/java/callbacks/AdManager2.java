package callbacks;

import android.os.SystemClock;

/**
 * The lock session (not ads): whether the lock screen was passed, when an app screen was last
 * active, and whether an outside activity or a permission dialog is covering the app. Each screen
 * records its pause and asks on resume whether the lock screen is due: before the first unlock,
 * after the vault was left, and once the app stayed away longer than LOCK_DELAY_MS.
 */
public class AdManager2 {
    /** How long the app may stay in the background without locking again. */
    static final long LOCK_DELAY_MS = 5000;

    private static boolean unlocked;
    private static long lastActive;
    private static boolean externalActivity;

    /** True once the lock screen is passed; false when the vault is left for good. */
    public static synchronized void setUnlocked(boolean value) {
        unlocked = value;
        externalActivity = false;
        lastActive = SystemClock.elapsedRealtime();
    }

    /** An app screen goes to the background. */
    public static synchronized void markPaused() {
        lastActive = SystemClock.elapsedRealtime();
    }

    /** An outside activity or a permission dialog is opening: the time it takes doesn't count. */
    public static synchronized void onExternalActivity() {
        externalActivity = true;
    }

    /** Whether the resuming screen needs the lock screen. The session stays locked until passed. */
    public static synchronized boolean shouldLock() {
        if (externalActivity) {
            externalActivity = false;
            lastActive = SystemClock.elapsedRealtime();
        }
        expire();
        return !unlocked;
    }

    /** A screen is active without the lock screen; an overdue session locks first. */
    public static synchronized void resetLock() {
        expire();
        lastActive = SystemClock.elapsedRealtime();
    }

    private static void expire() {
        if (SystemClock.elapsedRealtime() - lastActive > LOCK_DELAY_MS) {
            unlocked = false;
        }
    }
}
