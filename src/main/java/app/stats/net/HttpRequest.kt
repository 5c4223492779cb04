package app.stats.net

import org.json.JSONObject

/**
 * A POST being put together: its address and headers; the payload makes it a [ConfirmStep].
 */
class HttpRequest {
    var url = ""
    val headers = mutableMapOf<String, String>()

    fun withPayload(payload: JSONObject) = ConfirmStep(url, headers, payload)
}
