/*
 * Supplies log text for initBillingClient when the client reports a disconnected state.
 */
package billing

object DisconnectedClientMessage: () -> String {
    override fun invoke() = "initBillingClient: disconnected from client"
}
