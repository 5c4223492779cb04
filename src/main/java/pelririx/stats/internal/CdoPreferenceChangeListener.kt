/*
 * Waits for the cfgGuid preference to hold a value starting with b1-, then unregisters a listener
 * and resumes a suspended caller with that value.
 */
package pelririx.stats.internal

import android.content.SharedPreferences
import com.pelririx.android.stats.StatsUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class CdoPreferenceChangeListener(
    private val preferences: SharedPreferences,
    private val continuation: Continuation<String>,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == null || key != "cfgGuid") return
        val guid = sharedPreferences.getString(key, "")
            .orEmpty()
        // Any other value, including an empty or missing one, leaves the continuation unresumed,
        // so a later change can still complete it.
        if (guid.startsWith("b1-")) {
            preferences.unregisterOnSharedPreferenceChangeListener(
                StatsUtils.cdoSharedPreferenceChangeListener,
            )
            continuation.resume(guid)
        }
    }
}
