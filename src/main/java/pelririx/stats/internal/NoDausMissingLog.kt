/*
 * Constant log message for addDausIfMissing when there are no DAUs to add.
 */
package pelririx.stats.internal

internal object NoDausMissingLog : () -> String {
    override fun invoke(): String = "addDausIfMissing: no DAUs missing"
}
