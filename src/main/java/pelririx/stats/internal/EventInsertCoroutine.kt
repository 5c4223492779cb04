/*
 * Stores an event locally. When the SDK is initialised, it then starts a stats send on the main
 * dispatcher, unless debounce is explicitly false.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import state.SdkState

internal suspend fun CoroutineScope.eventInsertCoroutine(context: Context, event: Event, debounce: Boolean?) {
    StatsUtils.insertEvent(context, event)
    // A null debounce counts as true here.
    if (debounce != false && PelririxStats.sdkState == SdkState.INITIALISED) {
        withContext(
                Dispatchers.Main) { SendStatsWithContextCoroutine(context) }
    }
}
