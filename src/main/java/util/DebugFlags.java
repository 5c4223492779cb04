package util;

/**
 * Turns the app's debug logging on. Off in this build.
 */
public class DebugFlags {
    public static final boolean DEBUG = false;
}
