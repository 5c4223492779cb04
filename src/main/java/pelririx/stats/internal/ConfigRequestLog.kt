/*
 * Supplies the fixed message logged when a config request starts.
 */
package pelririx.stats.internal

internal object ConfigRequestLog : () -> String {
    override fun invoke() = "sendConfigRequest: requesting config"
}
