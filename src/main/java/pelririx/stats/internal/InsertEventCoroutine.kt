/*
 * Suspending wrapper that stores one event through StatsUtils.insertEvent and adds no dispatcher
 * switch of its own.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event

internal suspend fun InsertEventCoroutine(context: Context, event: Event) {
    StatsUtils.insertEvent(context, event)
}
