/*
 * Fills an EventPayload with the captured purchase JSON under "purchase" and an empty JSON array
 * under "details".
 */
package pelririx.stats.internal

import app.stats.net.EventPayload
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseJsonBuilder(private val purchase: JSONObject) : (EventPayload) -> Unit {
    override fun invoke(eventPayload: EventPayload) {
        eventPayload.put("purchase", purchase)
        eventPayload.put("details", JSONArray(emptyList<Any?>()))
    }
}
