/*
 * Stores a batch of events, then always sends a stats request on the main dispatcher. Unlike the
 * single-event coroutines, it does not check the SDK state first.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("ktlint:standard:function-naming")
internal suspend fun insertEventsCoroutine(context: Context, events: List<Event>) {
    StatsUtils.insertEvents(context, events)
    withContext(Dispatchers.Main) {
        StatsUtils.sendStatsRequest(context)
    }
}
