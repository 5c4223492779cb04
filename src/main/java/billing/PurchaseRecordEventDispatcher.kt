/*
 * Runs as the callback that receives fetched product details for one purchase history record. It
 * packs the record's purchase JSON and product data into an EventPayload and dispatches it with
 * the stored country code. It then clears BillingManager.historyQueried. After the last
 * subscription record it starts the in-app history query, so subscription history is walked before
 * in-app history.
 */
package billing

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.ProductDetails
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.events.InternalEventKey
import app.stats.net.EventPayload
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseRecordEventDispatcher(
    private val purchaseHistory: List<PurchaseHistoryRecord>,
    private val purchaseRecord: PurchaseHistoryRecord,
    private val purchaseType: String,
    private val purchaseJson: JSONObject,
    private val eventKey: InternalEventKey
) : (Any?, Any?) -> Unit {

    override fun invoke(param1: Any?, param2: Any?) {
        val products = param1 as List<*>?
        val productDetails = param2 as ProductDetails?
        val productArray = when {
            products == null -> null
            products.size > 1 -> JSONArray(products.filterNotNull())
            else -> products.filterNotNull().firstOrNull()
        }
        val recordJson = EventPayload()
        PurchaseDetailsJsonWriter(purchaseJson, productArray).invoke(recordJson)
        // The record counts as last only when its final equal occurrence sits at the end of
        // purchaseHistory.
        val isLastPurchaseRecord = purchaseHistory.lastIndexOf(purchaseRecord) == purchaseHistory.size - 1
        // Only the final in-app record passes true as the flush flag; subscription records never
        // do.
        val isFlush = purchaseType == "inapp" && isLastPurchaseRecord
        // With no stored context the event is dropped, but the reset and the follow-up query below
        // still run.
        BillingManager.localPrefs.context?.let { context ->
            PelririxStats.dispatchEvent(
                context,
                eventKey,
                mapOf(
                    "record" to recordJson,
                    "gp-country" to BillingManager.localPrefs.countryCode
                ),
                isFlush
            )
        }
        BillingManager.historyQueried = false
        // After the last subscription record, continue with the in-app history
        if (purchaseType == "subs" && isLastPurchaseRecord) {
            BillingManager.queryPurchaseHistory(ProductType.INAPP)
        }
    }
}
