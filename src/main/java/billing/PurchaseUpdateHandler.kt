/*
 * Runs as the callback that receives fetched subscription product details for a new purchase. The
 * first argument is the product list and the second is the details that CustomerFlow uses. When
 * the list is empty it repeats the lookup as an in-app product through PurchaseUpdateHandler2.
 * Otherwise it dispatches a purchase-update event with the SDK version and country, runs
 * CustomerFlow for a subscription, and records a sub event from the order ID on an IO coroutine.
 */
package billing

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.logging.logd
import customerflow.CustomerFlow
import app.stats.net.EventPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseUpdateHandler(
    private val productId: String,
    private val purchaseJson: JSONObject,
    private val eventKey: InternalEventKey,
    private val purchase: Purchase
) : (Any?, Any?) -> Unit {

    override fun invoke(param1: Any?, param2: Any?) {
        // A null product list ends the callback with nothing sent, not even the in-app lookup.
        val products = param1 as List<*>? ?: return
        val productDetails = param2 as ProductDetails?
        // No subscription details found: look the product up as an in-app product
        if (products.isEmpty()) {
            BillingManager.fetchProductDetails(
                productId = productId,
                productType = ProductType.INAPP,
                onProductsFetched = PurchaseUpdateHandler2(
                    purchaseJson = purchaseJson,
                    updateEventKey = eventKey,
                    newPurchase = purchase
                )
            )
            return
        }
        val productArray = when {
            // A list of more than one entry gives a JSONArray of its non-null entries; otherwise
            // the result is the single non-null entry or null.
            products.size > 1 -> JSONArray(products.filterNotNull())
            else -> products.filterNotNull().firstOrNull()
        }
        val purchaseUpdate = EventPayload()
        PurchaseDetailsJsonWriter(purchaseJson, productArray).invoke(purchaseUpdate)
        // Without a context the handler stops here, so there is no event, no CustomerFlow run and
        // no sub event.
        val context = BillingManager.localPrefs.context ?: return
        logd(m = SubPurchasedLog)
        PelririxStats.dispatchEvent(
            context,
            eventKey,
            mapOf(
                "billing-sdk" to StatsUtils.BILLING_SDK_VERSION,
                "gp-country" to BillingManager.localPrefs.countryCode,
                "purchase-update" to purchaseUpdate
            )
        )
        // A missing order ID becomes an empty user ID for CustomerFlow.
        val userId = purchase.orderId.orEmpty()
        val country = BillingManager.localPrefs.countryCode
        CustomerFlow(productDetails, userId, country,
            BillingAction.Subscription).execute()
        purchase.orderId?.let { orderId ->
            if (!orderId.isBlank()) {
                val subEvent = StatsUtils.makeSubEventFromOrderId(orderId)
                // The insert runs in a fresh IO-dispatcher scope that is not awaited, so invoke
                // returns before it finishes.
                CoroutineScope(Dispatchers.IO).launch {
                    StatsUtils.insertSubEvent(context, subEvent)
                }
            }
        }
    }
}
