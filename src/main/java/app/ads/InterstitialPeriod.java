/*
 * Reports whether the configured number of interstitial delay days has passed since a stored start
 * time. The current time is saved as that start time on the first call. For example, with a delay
 * of 2 days, isPeriodElapsed turns true 172800000 ms after the stored time, and a delay of 0 makes
 * it true at once.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

public abstract class InterstitialPeriod {
   private static long installDate(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("period_interstitial_data_photox", Context.MODE_PRIVATE);
      long stored = preferences.getLong("instaled_date_key_photox", 0L);
      long installed = stored;
      if (stored == 0L) {
         installed = System.currentTimeMillis();
         SharedPreferences.Editor editor = preferences.edit();
         editor.putLong("instaled_date_key_photox", installed);
         editor.apply();
      }

      return installed;
   }

   public static boolean isPeriodElapsed(Context context) {
      long installed = installDate(context);
      return System.currentTimeMillis() >= installed + AppPreferences.getInstanceWithContext(context).getDelayDaysInterstitial() * 86400000L;
   }
}
