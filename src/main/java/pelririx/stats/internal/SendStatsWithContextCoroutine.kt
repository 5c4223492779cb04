/*
 * Suspending wrapper that sends a stats request using the given context.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal suspend fun SendStatsWithContextCoroutine(context: Context) {
    StatsUtils.sendStatsRequest(context)
}
