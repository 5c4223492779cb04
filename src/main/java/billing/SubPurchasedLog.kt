/*
 * Gives the fixed subscription-purchase log message that PurchaseUpdateHandler logs before
 * dispatching its event.
 */
package billing

internal object SubPurchasedLog : () -> String {
    override fun invoke(): String {
        return "onPurchasesUpdated: sub purchased"
    }
}
