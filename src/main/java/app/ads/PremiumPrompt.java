/*
 * Counts launches for non-premium users in the "premium_photox" preferences and shows the premium
 * paywall once both limits are met. It then restarts the count and the start time, so the next
 * prompt needs another full round.
 */
package app.ads;

import android.content.SharedPreferences;
import android.util.Log;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import callbacks.ErrorReporter;

public abstract class PremiumPrompt {
	private static void promptPremium(MainActivity activity) {
		if (activity != null) {
			activity.showPremiumPaywall();
		}

	}

	/**
	 * Premium users are skipped without counting. Exceptions are logged and reported instead of
	 * being thrown.
	 */
	public static void countPremiumLaunch(MainActivity activity) {
		try {
			AppPreferences appPreferences = AppPreferences.getInstanceWithContext(activity);
			if (appPreferences.isPremium()) {
				return;
			}

			SharedPreferences preferences = activity.getSharedPreferences("premium_photox", 0);
			SharedPreferences.Editor editor = preferences.edit();
			long launchCount = preferences.getLong("premium_launch_count_photox", 0L) + 1L;
			editor.putLong("premium_launch_count_photox", launchCount);
			Long storedFirstLaunch = preferences.getLong("premium_date_firstlaunch_photox", 0L);
			Long firstLaunch = storedFirstLaunch;
			if (storedFirstLaunch == 0L) {
				firstLaunch = System.currentTimeMillis();
				editor.putLong("premium_date_firstlaunch_photox", firstLaunch);
			}

			// 1296000000 ms is 15 days. Both conditions must hold, so 15 launches in the first
			// week still wait until day 15, and 15 days with only 10 launches wait for 5 more
			// launches.
			if (launchCount >= 15L && System.currentTimeMillis() >= firstLaunch + 1296000000L) {
				editor.putLong("premium_launch_count_photox", 0L);
				editor.putLong("premium_date_firstlaunch_photox", System.currentTimeMillis());
				promptPremium(activity);
			}

			editor.apply();
		} catch (Exception e) {
			Log.e("Vault", e.toString());
			ErrorReporter.report(e);
		}

	}
}
