/*
 * Wraps one StatsUtils.insertSubEvent call in a suspend function taking a CoroutineScope, so it
 * fits where a coroutine block is expected.
 */
package billing

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.SubEvent
import kotlinx.coroutines.CoroutineScope

class InsertSubEventAction(
    private val context: Context, private val event: SubEvent
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        StatsUtils.insertSubEvent(context, event)
    }
}
