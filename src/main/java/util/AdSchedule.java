package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How the home screen's bottom bar alternates. Ad mode 0 alternates the upsell bar and the
 * banner by an even or odd launch counter. Closing the upsell bar sets a mode that keeps it
 * hidden for that many launches, each launch counting it down.
 */
public class AdSchedule {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
    }

    public static int getAdMode(Context context) {
        return prefs(context).getInt("ad_mode", 0);
    }

    public static void setAdMode(Context context, int mode) {
        prefs(context).edit().putInt("ad_mode", mode).apply();
    }

    public static void updateAdMode(Context context) {
        int mode = getAdMode(context);
        if (mode > 0) {
            setAdMode(context, mode - 1);
        }
    }

    public static int getBannerCounter(Context context) {
        return prefs(context).getInt("banner_counter", 0);
    }

    public static void updateBannerCounter(Context context) {
        prefs(context).edit().putInt("banner_counter", getBannerCounter(context) + 1).apply();
    }
}
