/*
 * Performs one POST request from a ConfirmStep and hands the result to its deliver callback, on
 * whichever thread calls run. openConnection builds the URL, headers and optional body;
 * readResponse then buffers the whole body into an HttpResponse. A failure while opening reaches
 * deliver as a null response with the IOException.
 */
package app.stats.net

import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import http.HttpResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.TreeMap

class RequestTask(val request: ConfirmStep) : Runnable {
    override fun run() {
        try {
            readResponse(openConnection())
        } catch (e: IOException) {
            // The callback gets a null response and the cause before it is logged.
            request.deliver(null, e)
            loge(e, RequestIoErrorMessage(e))
        }
    }

    @Throws(IOException::class)
    public fun openConnection(): HttpURLConnection {
        // The path is appended as is, so any slash between the two parts must come from one of
        // them.
        val url = URL(request.baseUrl() + request.path())
        val conn : HttpURLConnection = url.openConnection() as HttpURLConnection
        conn.setRequestMethod("POST")
        // Only the connect timeout, 30 seconds, is set here; no read timeout is set.
        conn.setConnectTimeout(30 * 1000)
        conn.setDoInput(true)
        logd { "$url" }
        logd { "POST" }
        logd(null, HeadersLog(this))
        if(request.body() !== null) {
            logd(null, BodyStringLog(this))
        }

        //set headers
        for (entry in request.headers().entries) {
            conn.setRequestProperty(entry.key, entry.value)
        }
        // If writing the body or connecting fails, the connection is disconnected and the
        // exception rethrown to run.
        try {
            // set body
            if(request.body() !== null) {
                conn.setDoOutput(true)
                conn.getOutputStream().use { it.write(request.body()!!) }
            }


            conn.connect()
        } catch (e: IOException) {
            conn.disconnect()
            throw e
        }

        return conn
    }
    /**
     * A failure in here, or in the callback, is logged and delivered as an IOException, so the
     * callback can release its request. The connection is always disconnected.
     */
    public fun readResponse(connection: HttpURLConnection) {
        try {
            val output = ByteArrayOutputStream()
            val responseCode = connection.getResponseCode()
            // This 2xx check only picks debug or error logging; success below also covers 3xx.
            if (responseCode >= 200 && responseCode < 300) {
                logd { "Http : Response Status Code : $responseCode" }
            } else {
                loge(null, ResponseCodeMessage(responseCode))
            }
            // A null status message makes this throw, which the catch below delivers as a wrapped
            // IOException.
            val responseMessage = connection.getResponseMessage()!!
            val responseHeaders = TreeMap<String, List<String?>>(String.CASE_INSENSITIVE_ORDER)
            // the status line is reported under a null key and is left out
            val headerFields = HashMap(connection.getHeaderFields())
            headerFields.remove(null)
            responseHeaders.putAll(headerFields)
            // Codes 200 to 399 count as success: 204 reads the input stream, 404 the error stream.
            val success = (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
            val input: InputStream
            if (success) {
                input = connection.getInputStream()
            } else {
                // A missing error body gives an empty stream, hence an empty body.
                input = connection.getErrorStream() ?: ByteArrayInputStream(ByteArray(0))
            }


            var contentLength: Int

            if (responseHeaders.containsKey("Content-Length")) {
                // Only the first value is parsed; non-numeric text throws and is delivered as a
                // wrapped IOException.
                contentLength = responseHeaders.get("Content-Length")!![0]!!.toInt()
            } else {
                contentLength = -1
            }



            val BUFFER_SIZE = 4096
            val buffer = ByteArray(BUFFER_SIZE)

            // Reads to end of stream, holding the whole body in memory.
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                output.write(buffer, 0, read)
            }

            val rawBody = output.toByteArray()
            val response = HttpResponse(rawBody, responseCode, responseMessage, responseHeaders)
            if (!success) {
                logd(null, ResponseDetailsLogMessage(response))
            }

            request.deliver(response, null)

        }
        catch (e: Exception) {
            loge(e, ExceptionLogMessage(e))
            request.deliver(null, e as? IOException ?: IOException(e))
        } finally {
            connection.disconnect()
        }
    }

}
