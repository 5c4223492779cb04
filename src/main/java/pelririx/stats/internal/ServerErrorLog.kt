/*
 * Supplies the fixed message logged when a server response reports failure.
 */
package pelririx.stats.internal

internal object ServerErrorLog : () -> String {
    override fun invoke() = "Server JSON response not successful"
}
