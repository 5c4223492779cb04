/*
 * Fills a JsonObjectBuilder with the purchase JSON under "purchase" and the details value, which
 * may be null, under "details".
 */
package billing

import json.JsonObjectBuilder
import org.json.JSONObject

internal class PurchaseDetailsJsonBuilder(
    private val purchaseJson: JSONObject,
    private val detailsValue: Any?
) : (JsonObjectBuilder) -> Unit {
    override fun invoke(p: JsonObjectBuilder) {
        p.put("purchase", purchaseJson)
        p.put("details", detailsValue)
    }
}
