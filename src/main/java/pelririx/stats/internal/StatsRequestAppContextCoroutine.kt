/*
 * Sends a stats request with the SDK's application context on the calling coroutine's dispatcher.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

@Suppress("ktlint:standard:function-naming")
internal suspend fun statsRequestAppContextCoroutine() {
    StatsUtils.sendStatsRequest(PelririxStats.appContext)
}
