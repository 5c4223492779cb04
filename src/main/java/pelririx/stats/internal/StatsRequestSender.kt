/*
 * Sends a stats request with the application context from PelririxStats and, unlike
 * adImpressionEventSender and customRevenueSender, makes no SDK state check.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.coroutineScope

internal suspend fun statsRequestSender() = coroutineScope {
    StatsUtils.sendStatsRequest(PelririxStats.appContext)
}
