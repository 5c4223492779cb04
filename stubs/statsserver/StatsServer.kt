/*
 * Replacement for the maker's stats and config server, which can't be had here: a
 * small HTTP server (JDK com.sun.net.httpserver) on this machine. POST /config gives the install
 * its guid ("cgid", kept from the request when it has one) and the batch size and billing poll
 * interval; POST /stats gunzips the body (Content-Encoding: gzip) and keeps its events. Both answer
 * ret (0 unless told otherwise); failWith() makes it answer an HTTP error or any body instead.
 * Tests start it on a free port; pointSettings() points the settings pelririx.config.url and
 * pelririx.stats.url at it.
 */
package statsserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONObject

class StatsServer {
    /** The events of every stats request answered ret 0, in order. */
    val events = CopyOnWriteArrayList<JSONObject>()

    /** The body and headers (names in lower case) of every request, config and stats. */
    val requests = CopyOnWriteArrayList<Pair<JSONObject, Map<String, String>>>()

    @Volatile var ret = 0
    @Volatile var logBatch = 50
    @Volatile var billingPollInterval = 8
    @Volatile private var failure: Pair<Int, String>? = null

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/config") { answer(it, ::config) }
        createContext("/stats") { answer(it, ::stats) }
        start()
    }

    val baseUrl get() = "http://127.0.0.1:${http.address.port}"

    fun pointSettings() {
        System.setProperty("pelririx.config.url", "$baseUrl/config")
        System.setProperty("pelririx.stats.url", "$baseUrl/stats")
    }

    /** From now on every request gets this status and body; null goes back to normal answers. */
    fun failWith(code: Int?, body: String = "") {
        failure = code?.let { it to body }
    }

    fun stop() = http.stop(0)

    private fun config(request: JSONObject): JSONObject {
        val sent = request.optJSONObject("command")?.optJSONObject("config")?.optString("cgid").orEmpty()
        val params = JSONObject().put("cgid", sent.ifEmpty { UUID.randomUUID().toString() })
            .put("log_batch", logBatch).put("billig_poll_interval", billingPollInterval)
        return JSONObject().put("command", JSONObject().put("config", JSONObject().put("ret", ret).put("config-params", params)))
    }

    private fun stats(request: JSONObject): JSONObject {
        val sent: JSONArray = request.getJSONObject("stats").getJSONArray("events")
        if (ret == 0) for (i in 0 until sent.length()) events.add(sent.getJSONObject(i))
        return JSONObject().put("ret", ret)
    }

    private fun answer(exchange: HttpExchange, handler: (JSONObject) -> JSONObject) {
        try {
            val gzip = exchange.requestHeaders.getFirst("Content-Encoding") == "gzip"
            val body = (if (gzip) GZIPInputStream(exchange.requestBody) else exchange.requestBody).readBytes()
            val request = JSONObject(String(body))
            requests.add(request to exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.joinToString() })
            val (code, reply) = failure ?: (200 to handler(request).toString())
            val bytes = reply.toByteArray()
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }
}
