/*
 * Merges the order IDs already stored in IAP and subscription events with the given lists, and
 * returns two deduplicated sets, IAP first and subscriptions second.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import kotlinx.coroutines.coroutineScope

internal suspend fun orderIdCollector(
    context: Context,
    iapOrderIds: List<String?>,
    subOrderIds: List<String?>
): Pair<Set<String?>, Set<String?>> = coroutineScope {
    val iapOrderIdsWithIap: Set<String?> = StatsUtils.getAllIapEvents(context)
        .map { it?.orderId }
        .plus(iapOrderIds)
        .toSet()
    val subOrderIdsWithSub: Set<String?> = StatsUtils.getAllSubEvents(context)
        .map { it?.orderId }
        .plus(subOrderIds)
        .toSet()
    Pair(iapOrderIdsWithIap, subOrderIdsWithSub)
}
