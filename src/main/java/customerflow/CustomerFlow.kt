package customerflow

import com.android.billingclient.api.ProductDetails
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.billing.BillingProvider

/**
 * Reports a bought product as a billing revenue event: the price of its one-time offer, or for a
 * subscription the last pricing phase (the base plan) of its first offer.
 */
class CustomerFlow(
    private val details: ProductDetails?,
    private val orderId: String,
    private val country: String?,
    private val action: BillingAction,
) {
    fun execute() {
        val price = details?.oneTimePurchaseOfferDetails?.run { priceAmountMicros to priceCurrencyCode }
            ?: details?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
                ?.run { priceAmountMicros to priceCurrencyCode }
        val value = (price?.first ?: 0L) / 1_000_000.0
        PelririxStats.dispatchBillingEvent(BillingProvider(action, details?.productId, orderId, value, price?.second, country))
    }
}
