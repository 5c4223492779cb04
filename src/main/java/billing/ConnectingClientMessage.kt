/*
 * Supplies log text for initBillingClient while the client is still connecting.
 */
package billing

object ConnectingClientMessage: () -> String {
    override fun invoke() = "initBillingClient: connecting to client"
}
