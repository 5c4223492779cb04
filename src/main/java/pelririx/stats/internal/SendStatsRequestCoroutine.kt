/*
 * Triggers a stats request with the SDK's application context, with no SDK-state check.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.sendStatsRequestCoroutine() {
    StatsUtils.sendStatsRequest(PelririxStats.appContext)
}
