/*
 * Turns a billing provider's result into a stored event and then reports revenue on the main
 * dispatcher. The event key depends on both the action kind and the provider's validity. The
 * parameters carry the provider's product, order, value, currency and country plus fixed source
 * and version tags.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.billing.BillingProvider
import com.pelririx.android.stats.events.InternalEventKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("ktlint:standard:function-naming")
internal suspend fun billingEventCoroutine(provider: BillingProvider) {
    // A valid Purchase yields AD_PURCHASE, while an invalid Subscription yields
    // AD_SUBSCRIPTION_ERROR.
    val type = when (provider.action) {
        is BillingAction.Purchase ->
            if (provider.isValid()) InternalEventKey.AD_PURCHASE else InternalEventKey.AD_PURCHASE_ERROR

        is BillingAction.Subscription ->
            if (provider.isValid()) InternalEventKey.AD_SUBSCRIPTION else InternalEventKey.AD_SUBSCRIPTION_ERROR
    }
    val event = StatsUtils.makeEvent(
        type,
        mapOf(
            "product_id" to provider.productId,
            "order_id" to provider.orderId,
            "value" to provider.value,
            "currency" to provider.currency,
            "gp-country" to provider.country,
            "pelririx_source" to "billing_stats_sdk",
            "pelririx_version" to "1.2",
        ),
    )
    StatsUtils.insertEvent(PelririxStats.appContext, event)
    // Revenue reporting starts only after the event has been inserted, and runs on the main
    // dispatcher.
    withContext(Dispatchers.Main) {
        billingRevenueReportCoroutine(provider)
    }
}
