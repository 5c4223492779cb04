package app.stats.net

import http.HttpResponse
import java.io.IOException

/** Receives the outcome of a request: the server's answer, or the I/O failure. */
interface ResponseCallback {
    fun onFailure(e: IOException?)
    fun onResponse(response: HttpResponse?)
}
