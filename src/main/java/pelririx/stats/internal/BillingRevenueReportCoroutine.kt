/*
 * Reports a billing event in two steps. If the SDK is initialised, it first triggers a stats
 * request. Then, for a valid provider, the purchase or subscription action picks the Firebase key,
 * and a bundle of product, order, amount and currency is sent under that key. An invalid provider
 * skips only the Firebase part.
 */
package pelririx.stats.internal

import android.os.Bundle
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.billing.BillingProvider
import com.pelririx.android.stats.firebase.FirebaseKey
import kotlinx.coroutines.CoroutineScope
import state.SdkState

internal fun CoroutineScope.billingRevenueReportCoroutine(billingProvider: BillingProvider) {
    if (PelririxStats.sdkState == SdkState.INITIALISED) {
        StatsUtils.sendStatsRequest(PelririxStats.appContext)
    }
    val firebaseKey: FirebaseKey? = if (billingProvider.isValid()) {
        when (billingProvider.action) {
            is BillingAction.Purchase -> FirebaseKey.InAppPurchase
            is BillingAction.Subscription -> FirebaseKey.InAppSubscription
        }
    } else {
        null
    }
    // A null key, or an invalid provider, sends nothing.
    firebaseKey?.key?.let {
        val bundle = Bundle().apply {
            putString("product_id", billingProvider.productId)
            putString("order_id", billingProvider.orderId)
            putDouble("value", billingProvider.value)
            putString("currency", billingProvider.currency)

            // Amount and currency repeat under the av_ keys with identical values.
            putDouble("av_revenue", billingProvider.value)
            putString("av_currency", billingProvider.currency)
            putString("pelririx_source", "billing_stats_sdk")
            putString("pelririx_version", "1.2")
        }

        PelririxStats.sendFirebaseEvent(it, bundle)
    }
}
