/*
 * Sends one stats request with the application context; it contains no retry loop itself.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

@Suppress("ktlint:standard:function-naming")
internal suspend fun statsRequestAppContextRetryCoroutine() {
    StatsUtils.sendStatsRequest(PelririxStats.appContext)
}
