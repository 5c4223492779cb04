package prefs

import android.content.Context
import android.content.SharedPreferences
import com.pelririx.android.stats.StatsUtils

/**
 * The billing-stats SDK's state, kept in the stats preferences: when purchases were last fetched
 * and the Play billing country, which stats events report as gp-country.
 */
class LocalPrefs(context: Context) {
    val context: Context? = context.applicationContext
    val prefs: SharedPreferences = StatsUtils.prefs(context).prefs

    val countryCode: String? get() = prefs.getString("user_billing_country_code", null)

    /** Written at once when [now], else in the background. */
    fun saveFetchTime(time: Long, now: Boolean) {
        val editor = prefs.edit().putLong("last_fetched_purchases", time)
        if (now) editor.commit() else editor.apply()
    }

    fun saveCountry(countryCode: String) = prefs.edit().putString("user_billing_country_code", countryCode).apply()
}
