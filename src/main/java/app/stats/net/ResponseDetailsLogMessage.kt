package app.stats.net

import http.HttpResponse

/** Logs a response that was not a success. */
class ResponseDetailsLogMessage(private val response: HttpResponse) : () -> String {
    override fun invoke() = "Http : ${response.code} ${response.message} ${String(response.body)}"
}
