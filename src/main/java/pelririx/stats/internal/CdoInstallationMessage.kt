/*
 * Fixed log text for a cdo installation that has no clientID yet.
 */
package pelririx.stats.internal

internal object CdoInstallationMessage : () -> String {
    override fun invoke(): String {
        return "cdo installation detected and clientID is not retrieved yet"
    }
}
