/*
 * Reports one purchase as a stats event once its billing purchases and product details arrive. The
 * payload is filled by a PurchaseJsonWriter and dispatched under eventKey with the country code.
 * Subscriptions also go to processSubEvent with their order id. Whether this purchase ends the
 * purchases list steers the BillingManager query flags and the last flag of the dispatch.
 */
package billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.InternalEventKey
import app.stats.net.EventPayload
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseStatsAction(
    private val purchases: List<Purchase>,
    private val purchase: Purchase,
    private val skuType: String,
    private val purchaseJson: JSONObject,
    private val eventKey: InternalEventKey
) : (List<Any?>?, ProductDetails?) -> Unit {

    override fun invoke(billingPurchases: List<Any?>?, productDetails: ProductDetails?) {
        val purchaseJsonWriter = PurchaseJsonWriter(
            purchaseJson,
            when {
                // A null list gives null details, several items become a JSONArray, and an empty
                // or all-null list gives null details.
                billingPurchases == null -> null
                // The size test counts nulls, so [null, x] still becomes a one-element JSONArray,
                // while a one-item list yields the item itself.
                billingPurchases.size > 1 -> JSONArray(billingPurchases.filterNotNull())
                else -> billingPurchases.filterNotNull().firstOrNull()
            }
        )
        val purchaseJsonObj = EventPayload()
        purchaseJsonWriter(purchaseJsonObj)
        // Uses equality, so with three purchases and this one at index 2, 2 == 2 is true; an empty
        // list also matches, since -1 == -1.
        val isLastPurchase = purchases.lastIndexOf(purchase) == (purchases.size - 1)
        if (skuType == "subs" && isLastPurchase) {
            BillingManager.queryCurrentPurchases("inapp")
        } else {
            BillingManager.currentQueried = false
        }
        val lastPurchase = skuType == "inapp" && isLastPurchase &&
            (!BillingManager.historyQueried || !BillingManager.currentQueried)
        BillingManager.localPrefs.run {
            // Without a context, no event is sent and processSubEvent is not called.
            context?.let { activityContext ->
                PelririxStats.dispatchEvent(
                    activityContext,
                    eventKey,
                    mapOf(
                        "purchase-current" to purchaseJsonObj,
                        "gp-country" to countryCode
                    ),
                    lastPurchase
                )
                if (skuType == "subs") StatsUtils.processSubEvent(
                    activityContext,
                    purchase.orderId
                )
            }
        }
    }

}
