/*
 * Supplies a fixed log message that is built only when the object is invoked.
 */
package billing

internal object BillingClientClosedLog : () -> String {
    override fun invoke(): String {
        return "initBillingClient: client closed"
    }
}
