/*
 * Stand-in for the lock-pattern library's settings (not served): whether the pattern screen hides
 * the drawn path.
 */
package prefs;

import android.content.Context;

public class PatternPrefs {
    public static class DisplaySettings {
        private static final String FILE = "lock_pattern_prefs";
        private static final String HIDE_PATTERN = "hide_pattern";

        public static void setHidePattern(Context context, boolean hide) {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(HIDE_PATTERN, hide).apply();
        }

        public static boolean isHidePattern(Context context) {
            return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(HIDE_PATTERN, false);
        }
    }
}
