/*
 * Records a purchase-update payload as a stats event and, once the SDK is initialised, starts a
 * send. send() builds the event with the billing SDK version, the stored billing country and the
 * payload. It inserts the event locally, then runs SendStatsRequestCoroutine2 on the main
 * dispatcher.
 */
package pelririx.stats.internal

import app.stats.net.EventPayload
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.InternalEventKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import state.SdkState

class PurchaseUpdateEventSender(private val purchaseUpdate: EventPayload) {
    suspend fun send() {
        // A missing country preference, or a null from getString, becomes an empty string.
        val event = StatsUtils.makeEvent(
            InternalEventKey.PURCHASE_UPDATE,
            mapOf(
                "billing-sdk" to StatsUtils.BILLING_SDK_VERSION,
                "gp-country" to (StatsUtils.prefs(PelririxStats.appContext).prefs.getString("user_billing_country_code", "") ?: ""),
                "purchase-update" to purchaseUpdate,
            ),
        )
        StatsUtils.insertEvent(PelririxStats.appContext, event)
        // The event is stored before the state check, so if the SDK is not initialised it stays
        // saved but no send starts here.
        if (PelririxStats.sdkState == SdkState.INITIALISED) withContext(Dispatchers.Main) { SendStatsRequestCoroutine2() }
    }
}
