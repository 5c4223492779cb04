package billing

import json.JsonObjectBuilder
import org.json.JSONObject

/**
 * Same output as PurchaseDetailsJsonBuilder; PurchaseUpdateHandler uses this one.
 */
internal class PurchaseDetailsJsonWriter(
    private val purchaseJson: JSONObject,
    private val detailsValue: Any?
) : (JsonObjectBuilder) -> Unit {
    override fun invoke(p: JsonObjectBuilder) {
        p.put("purchase", purchaseJson)
        p.put("details", detailsValue)
    }
}
