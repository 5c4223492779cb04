/*
 * Records a custom revenue event. The event is stored through StatsUtils.insertEvent and
 * PelririxStats is notified with the revenue name. A stats request then follows on the Main
 * dispatcher, but only when the SDK state is INITIALISED.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import state.SdkState

internal suspend fun customRevenueSender(event: Event, revenueName: String?) = coroutineScope {
    StatsUtils.insertEvent(PelririxStats.appContext, event)
    PelririxStats.onCustomRevenueOccurred(revenueName)
    if (PelririxStats.sdkState == SdkState.INITIALISED) {
        withContext(Dispatchers.Main) {
            StatsUtils.sendStatsRequest(PelririxStats.appContext)
        }
    }
}
