/*
 * Fixed log text for a stats request skipped on an empty database.
 */
package pelririx.stats.internal

internal object EmptyDbStatsMessage : () -> String {
    override fun invoke(): String = "generateStatsRequest: Not sending stats as DB is empty"
}
