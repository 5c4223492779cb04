/*
 * Deletes stored purchase events whose orders were found canceled and reports each deletion to
 * Firebase. clean() fetches a pair of order-id collections for the given product and subscription
 * ids. It treats the first as in-app purchases and the second as subscriptions, and skips null
 * ids.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.firebase.FirebaseKey

class CanceledPurchasesCleaner(
    private val context: Context,
    private val productIds: List<String>,
    private val subscriptionIds: List<String>,
) {
    suspend fun clean() {
        val orderIdsSets = StatsUtils.extractCanceledPurchasesOrderIdSets(
            context,
            productIds,
            subscriptionIds,
        )
        (orderIdsSets.first).forEach { orderId ->
            orderId?.let {
                // Each non-null id causes one local delete followed by one IapCancelled event.
                StatsUtils.deleteIapEvent(context, orderId)
                PelririxStats.sendFirebaseEvent(FirebaseKey.IapCancelled.key)
            }
        }
        (orderIdsSets.second).forEach { orderId ->
            orderId?.let {
                // This mirrors the in-app loop, using the subscription delete and the SubCancelled
                // key.
                StatsUtils.deleteSubEvent(context, orderId)
                PelririxStats.sendFirebaseEvent(FirebaseKey.SubCancelled.key)
            }
        }
    }
}
