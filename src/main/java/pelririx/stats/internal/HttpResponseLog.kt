/*
 * Formats a JSON response into a log line on each invoke.
 */
package pelririx.stats.internal

import org.json.JSONObject

internal class HttpResponseLog(private val response: JSONObject) : () -> String {
    override fun invoke() = "Http : res=$response"
}
