/*
 * Stores a custom revenue event and passes its product id, value and currency to PelririxStats.
 * When the SDK state is INITIALISED, a stats request follows on the main dispatcher.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import state.SdkState

@Suppress("ktlint:standard:function-naming")
internal suspend fun customRevenueStatsCoroutine(event: Event, productId: String, value: Double?, currency: String) {
    StatsUtils.insertEvent(PelririxStats.appContext, event)
    // The value may be null and is passed through unchanged.
    PelririxStats.onCustomRevenueOccurred(productId, value, currency)
    // if the sdk is initialised send a request immediately
    if (PelririxStats.sdkState == SdkState.INITIALISED) {
        withContext(Dispatchers.Main) {
            StatsUtils.sendStatsRequest(PelririxStats.appContext)
        }
    }
}
