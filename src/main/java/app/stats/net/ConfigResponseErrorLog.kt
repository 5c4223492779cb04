/*
 * Lazily formats a failed config response's "ret" code as log text.
 */
package app.stats.net

import org.json.JSONObject

class ConfigResponseErrorLog(private val json: JSONObject) : () -> String {
    override fun invoke() = "parseConfigResponse: config response failed with code ${json.getInt("ret")}"
}
