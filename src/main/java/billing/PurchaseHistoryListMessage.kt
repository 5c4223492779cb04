/*
 * Builds log text for a purchase history callback, embedding the record list's string form, or
 * null.
 */
package billing

import com.android.billingclient.api.PurchaseHistoryRecord

class PurchaseHistoryListMessage(private val purchaseHistoryRecords: List<PurchaseHistoryRecord>?) : () -> String {

    override fun invoke() =
        "queryPurchaseHistoryAsync, purchaseHistoryRecord list = $purchaseHistoryRecords"
}
