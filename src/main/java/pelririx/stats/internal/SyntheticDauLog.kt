/*
 * Builds a log line that states how many synthetic DAUs are being added.
 */
package pelririx.stats.internal

internal class SyntheticDauLog(private val count: Int) : () -> String {
    override fun invoke(): String = "adding $count synthetic DAUs"
}
