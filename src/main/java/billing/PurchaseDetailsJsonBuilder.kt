package billing

import app.stats.net.EventPayload
import org.json.JSONObject

/**
 * Writes the same two keys as PurchaseDetailsJsonWriter; the details value may be null.
 */
internal class PurchaseDetailsJsonBuilder(
    private val purchaseJson: JSONObject,
    private val detailsValue: Any?
) : (EventPayload) -> Unit {
    override fun invoke(p: EventPayload) {
        p.put("purchase", purchaseJson)
        p.put("details", detailsValue)
    }
}
