/*
 * Suspending wrapper that sends a stats request using the app-wide context from PelririxStats.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

internal suspend fun SendStatsRequestCoroutine2() {
    StatsUtils.sendStatsRequest(PelririxStats.appContext)
}
