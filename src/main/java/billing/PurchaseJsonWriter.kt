/*
 * Fills an EventPayload with the billing SDK version, the purchase JSON and the details under
 * fixed keys, and PurchaseStatsAction runs it for each event.
 */
package billing

import com.pelririx.android.stats.StatsUtils
import app.stats.net.EventPayload
import org.json.JSONObject

internal class PurchaseJsonWriter(
    private val purchaseJson: JSONObject?,
    private val details: Any?
) : (EventPayload) -> Unit {
    override fun invoke(builder: EventPayload) {
        builder.run {
            put("billing-sdk", StatsUtils.BILLING_SDK_VERSION)
            put("purchase", purchaseJson)
            put("details", details)
        }
    }
}
