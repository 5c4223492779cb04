/*
 * Builds a lazy log message with a billing result's response code, read only when the message is
 * invoked.
 */
package billing

import com.android.billingclient.api.BillingResult

internal class BillingResultCodeLog(private val billingResult: BillingResult) : () -> String {
    override fun invoke(): String {
        return "queryPurchasesAsync, billingResult.responseCode = ${billingResult.responseCode}"
    }
}
