package app.stats.net

import http.HttpResponse
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import org.json.JSONObject

/**
 * A request ready to go: [send] runs it as a [RequestTask] off the main thread, which hands the
 * answer back through [deliver]. The body is gzipped when the headers say Content-Encoding: gzip.
 */
class ConfirmStep(private val url: String, private val headers: Map<String, String>, private val payload: JSONObject) {
    private lateinit var callback: ResponseCallback

    private val body: ByteArray by lazy {
        val json = payload.toString().toByteArray()
        if (headers["Content-Encoding"] != "gzip") json
        else ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(json) } }.toByteArray()
    }

    fun baseUrl() = url.substringBeforeLast('/')

    fun path() = "/" + url.substringAfterLast('/')

    fun headers() = headers

    fun body(): ByteArray? = body

    fun deliver(response: HttpResponse?, e: IOException?) {
        if (e != null) callback.onFailure(e) else callback.onResponse(response)
    }

    fun send(callback: ResponseCallback) {
        this.callback = callback
        executor.execute(RequestTask(this))
    }

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}
