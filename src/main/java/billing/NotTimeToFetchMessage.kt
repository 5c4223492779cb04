/*
 * Log text for when fewer hours than the poll interval have passed.
 */
package billing

object NotTimeToFetchMessage : () -> String {
    override fun invoke() = "Currently not time to fetch current & historic purchases, skipping"
}
