/*
 * Supplies the fixed log message announcing DAU additions, as a `() -> String`.
 */
package pelririx.stats.internal

internal object AddDausLog : () -> String {
    override fun invoke() = "addDausIfMissing: adding 1 DAU for today + synthetic DAU(s)"
}
