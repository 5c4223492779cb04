/*
 * Formats an HTTP status code into log text for non-2xx responses.
 */
package app.stats.net

class ResponseCodeMessage(private val responseCode: Int) : () -> String {
    override fun invoke() = "Http : Response Status Code : $responseCode"
}
