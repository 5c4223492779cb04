/*
 * Keeps the stored sub-event for an order id in step with an incoming one. It reports the renew
 * count to Firebase only when the order is new or its count changed.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.SubEvent

@Suppress("ktlint:standard:function-naming")
internal suspend fun subEventSyncCoroutine(context: Context, subEvent: SubEvent) {
    val existingSubEvent = StatsUtils.getSubEvent(context, subEvent.orderId)
    if (existingSubEvent != null) {
        // For example, a stored count of 2 with an incoming 3 updates the record and reports 3,
        // while an incoming 2 does nothing.
        if (subEvent.renewCount != existingSubEvent.renewCount) {
            StatsUtils.updateSubEvent(context, subEvent.orderId, subEvent.renewCount)
            StatsUtils.sendSubEventToFirebase(subEvent.renewCount)
        }
    } else {
        StatsUtils.insertSubEvent(context, subEvent)
        StatsUtils.sendSubEventToFirebase(subEvent.renewCount)
    }
}
