/*
 * Provides a fixed in-app purchase log message, produced only on invoke.
 */
package billing

internal object InAppPurchasedLog : () -> String {
    override fun invoke(): String {
        return "onPurchasesUpdated: in app purchase"
    }
}
