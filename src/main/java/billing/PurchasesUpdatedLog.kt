/*
 * Gives the fixed log message for purchase updates, built lazily on invoke.
 */
package billing

internal object PurchasesUpdatedLog : () -> String {
    override fun invoke(): String {
        return "onPurchasesUpdated"
    }
}
