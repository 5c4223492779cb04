/*
 * Reads the stored events and, if there are any, passes their JSON forms to a send on the main
 * dispatcher. With none stored, it clears the stats-sending flag and logs that the database is
 * empty.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.logd
import app.stats.net.RequestState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.flushEventsCoroutine(context: Context) {
    val eventList = StatsUtils.getEvents(context)
    val jsonList = eventList.map { it.asJson() }
    if (jsonList.isNotEmpty()) {
        withContext(Dispatchers.Main) { SendRequestCoroutine(context, jsonList) }
    } else {
        RequestState.isStatsSending = false
        StatsLogger.isDebugEnabled
        logd(m = EmptyDbStatsMessage)
    }
}
