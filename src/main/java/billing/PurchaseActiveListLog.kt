/*
 * Makes a lazy log message with the active purchases list; a null list prints as "null".
 */
package billing

import com.android.billingclient.api.Purchase

internal class PurchaseActiveListLog(private val purchaseList: List<Purchase?>?) :
    () -> String {
    override fun invoke(): String {
        return "queryPurchasesAsync, purchaseActive list = $purchaseList"
    }
}
