/*
 * Writes the purchase JSON and the possibly null details value into an EventPayload, under the
 * keys both purchase callbacks here rely on.
 */
package billing

import app.stats.net.EventPayload
import org.json.JSONObject

internal class PurchaseDetailsJsonWriter(
    private val purchaseJson: JSONObject,
    private val detailsValue: Any?
) : (EventPayload) -> Unit {
    override fun invoke(p: EventPayload) {
        p.put("purchase", purchaseJson)
        p.put("details", detailsValue)
    }
}
