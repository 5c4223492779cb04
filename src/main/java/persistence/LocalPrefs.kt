package persistence

import android.content.Context
import android.content.SharedPreferences

/**
 * The stats SDK's preferences (file "quick_stats"): ids, counters, timestamps and every value the
 * config and stats servers send back.
 */
class LocalPrefs(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("quick_stats", Context.MODE_PRIVATE)

    /** The guid the config server gave this install ("cgid"); empty until the first handshake. */
    var cfgGuid: String
        get() = prefs.getString("cgid", "") ?: ""
        set(value) = put("cgid", value)

    fun getAcid() = prefs.getString("acid", null)
    fun getApid() = prefs.getString("apid", null)
    fun getClid() = prefs.getString("clid", null)

    fun setAcId(acid: String?) = put("acid", acid)
    fun setApId(apid: String?) = put("apid", apid)
    fun setAdvertiserId(advertiserId: String?) = put("advertiser_id", advertiserId)
    fun setLatestDauTimestamp(time: Long) = put("latest_dau_timestamp", time)
    fun setAdClickCount(count: Long) = put("ad_click_count", count)
    fun setAdViewCount(count: Long) = put("ad_view_count", count)
    fun setCustomRevenueCount(count: Long) = put("custom_revenue_occurences", count)

    /** Stores a value under its own type; anything else than a number or a boolean as text. */
    fun put(key: String, value: Any?) {
        prefs.edit().apply {
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is Double -> putFloat(key, value.toFloat())
                else -> putString(key, value?.toString())
            }
        }.apply()
    }
}
