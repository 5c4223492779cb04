/*
 * Sends a stats request with a caller-supplied context, on the current dispatcher.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils

@Suppress("ktlint:standard:function-naming")
internal suspend fun statsRequestCoroutine(context: Context) {
    StatsUtils.sendStatsRequest(context)
}
