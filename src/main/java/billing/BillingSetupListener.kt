/*
 * Reacts to billing connection events by asking BillingManager to fetch the billing config and any
 * due purchases after a successful setup. Otherwise it may reconnect, with a listener that will
 * not retry, so each chain started with retryOnError true reconnects at most once.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

internal class BillingSetupListener(private val retryOnError: Boolean) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            BillingManager.fetchBillingConfig(BillingManager.billingClient)
            BillingManager.fetchPurchasesIfDue()
        } else if (retryOnError) {
            // Retry once; the new listener does not retry again
            BillingManager.billingClient?.startConnection(
                BillingSetupListener(false)
            )
        }
    }

    /**
     * A dropped service connection is handled like a failed setup, with one reconnect only when
     * this listener may retry.
     */
    override fun onBillingServiceDisconnected() {
        if (retryOnError)
            BillingManager.billingClient?.startConnection(
            BillingSetupListener(false)
        )
    }
}
