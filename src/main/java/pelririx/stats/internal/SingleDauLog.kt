/*
 * Constant log message for addDausIfMissing when it adds one non-synthetic DAU.
 */
package pelririx.stats.internal

internal object SingleDauLog : () -> String {
    override fun invoke(): String = "addDausIfMissing: adding 1 DAU as synthetic = false"
}
