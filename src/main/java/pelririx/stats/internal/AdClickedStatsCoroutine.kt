/*
 * Stores an ad-click event and then notifies PelririxStats. Only when the SDK state is INITIALISED
 * does it also send a stats request, switching to the main dispatcher for that call.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import state.SdkState

@Suppress("ktlint:standard:function-naming")
internal suspend fun adClickedStatsCoroutine(event: Event) {
    StatsUtils.insertEvent(PelririxStats.appContext, event)
    PelririxStats.onAdClicked()
    // if the sdk is initialised send a request immediately
    if (PelririxStats.sdkState == SdkState.INITIALISED) {
        // In any other state the event stays stored and no request is made here.
        withContext(Dispatchers.Main) {
            StatsUtils.sendStatsRequest(PelririxStats.appContext)
        }
    }
}
