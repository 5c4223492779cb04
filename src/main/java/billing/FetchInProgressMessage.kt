/*
 * Log text for when the history and current purchase queries are both still flagged.
 */
package billing

object FetchInProgressMessage : () -> String {
    override fun invoke() = "Currently fetching purchase items, skipping"
}
