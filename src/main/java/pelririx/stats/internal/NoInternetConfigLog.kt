/*
 * Constant log message for a config request that is skipped because there is no connectivity.
 */
package pelririx.stats.internal

internal object NoInternetConfigLog : () -> String {
    override fun invoke(): String = "sendConfigRequest: could not request config, no internet connection"
}
