/*
 * Supplies fixed log text for a config response that fails validation.
 */
package app.stats.net

class InvalidConfigMessage : () -> String {
    override fun invoke() = "parseConfigResponse: not a valid config response"
}
