/*
 * Builds log text from a JSON response only when invoked.
 */
package pelririx.stats.internal

import org.json.JSONObject

internal class HttpResponseLogMessage(private val response: JSONObject) : () -> String {
    override fun invoke() = "Http : res=$response"
}
