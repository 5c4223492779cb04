/*
 * Supplies the fixed message logged when initialisation is requested.
 */
package pelririx.stats.internal

internal object InitRequestLog : () -> String {
    override fun invoke() = "init requested"
}
