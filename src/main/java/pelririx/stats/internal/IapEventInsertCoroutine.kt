/*
 * Saves an order ID as an IapEvent after the DAO reports it absent; a null ID goes to both calls
 * as is.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.IapEvent

internal suspend fun iapEventInsertCoroutine(context: Context, orderId: String?) {
    val dao = StatsUtils.getDb(context).iapEventDao()
    // An order is stored only once
    if (!dao.iapEventExists(orderId)) {
        dao.insertIapEvent(IapEvent(orderId = orderId))
    }
}
