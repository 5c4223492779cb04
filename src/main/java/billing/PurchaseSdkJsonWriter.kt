/*
 * Fills a JsonObjectBuilder the same way as PurchaseDetailsJsonBuilder, but first adds the billing
 * SDK version under "billing-sdk".
 */
package billing

import com.pelririx.android.stats.StatsUtils
import json.JsonObjectBuilder
import org.json.JSONObject

internal class PurchaseSdkJsonWriter(
    private val purchaseJson: JSONObject,
    private val detailsValue: Any?
) : (JsonObjectBuilder) -> Unit {
    override fun invoke(p: JsonObjectBuilder) {
        p.put("billing-sdk", StatsUtils.BILLING_SDK_VERSION)
        p.put("purchase", purchaseJson)
        p.put("details", detailsValue)
    }
}
