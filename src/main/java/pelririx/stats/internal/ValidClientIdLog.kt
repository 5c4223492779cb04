/*
 * Builds a log line carrying the retrieved client ID on each invoke.
 */
package pelririx.stats.internal

internal class ValidClientIdLog(private val clientId: String) : () -> String {
    override fun invoke() = "valid cdo clientID retrieved = $clientId"
}
