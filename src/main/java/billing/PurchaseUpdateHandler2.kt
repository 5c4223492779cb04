/*
 * Handles the product details fetched for one updated purchase, with an invoke signature matching
 * the fetchProductDetails callback. It turns the product JSON into a payload field and merges it
 * with the purchase JSON through PurchaseDetailsJsonWriter into an EventPayload. Then, only when
 * LocalPrefs holds a context, it dispatches the update event, runs a CustomerFlow purchase action
 * and inserts an in-app event for the order id.
 */
package billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.logging.logd
import customerflow.CustomerFlow
import org.json.JSONArray
import org.json.JSONObject
import app.stats.net.EventPayload

class PurchaseUpdateHandler2(
    private val purchaseJson: JSONObject,
    private val updateEventKey: InternalEventKey,
    private val newPurchase: Purchase
) : (List<JSONObject>?, ProductDetails?) -> Unit {

    override fun invoke(listOfProducts: List<JSONObject>?, currentProduct: ProductDetails?) {
        // A null list, which fetchProductDetails gives on blank input or a failed query, skips the
        // whole update.
        if (listOfProducts == null) return

        //Several fetched products are sent as a json array, a single one as a json object
        val purchaseDetailsField = if (listOfProducts.size > 1) {
            JSONArray(listOfProducts.toList())
        } else {
            // An empty list gives no details.
            listOfProducts.toList().firstOrNull()
        }
        val purchaseJsonUpdate =
            PurchaseDetailsJsonWriter(
                purchaseJson,
                purchaseDetailsField
            )
        val jsonDetails = EventPayload()
        // Must run before dispatch, since jsonDetails goes in as the purchase-update value.
        purchaseJsonUpdate(jsonDetails)

        BillingManager.localPrefs.context?.let { context ->
            logd { InAppPurchasedLog() }
            PelririxStats.dispatchEvent(
                context,
                updateEventKey,
                mapOf(
                    "billing-sdk" to StatsUtils.BILLING_SDK_VERSION,
                    "gp-country" to BillingManager.localPrefs.countryCode,
                    "purchase-update" to jsonDetails
                )
            )
            CustomerFlow(
                currentProduct,
                newPurchase.orderId ?: "",
                BillingManager.localPrefs.countryCode,
                BillingAction.Purchase
            ).execute()

            StatsUtils.insertIapEventFromOrderId(context, newPurchase.orderId)
        }
    }
}
