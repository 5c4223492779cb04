/*
 * Builds log text for a purchase history callback, reporting only the billing result's response
 * code.
 */
package billing

import com.android.billingclient.api.BillingResult

class PurchaseHistoryResultMessage(private val billingResult: BillingResult) : () -> String {
    override fun invoke() =
        "queryPurchaseHistoryAsync, billingResult.responseCode = ${billingResult.responseCode}"
}
