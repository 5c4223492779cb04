/*
 * Handles the HTTP reply to a stats upload. On a 2xx reply with ret 0, every top-level field is
 * stored in prefs, and the sent payload is passed to deleteEventsCoroutine on an IO scope. Other
 * ret codes, a missing ret and non-2xx codes are each reported as Firebase events instead. Every
 * path ends by clearing the stats-sending flag.
 */
package pelririx.stats.internal

import android.content.Context
import android.os.Bundle
import app.stats.net.BodyDecoder
import app.stats.net.EventPayload
import app.stats.net.JsonMapper
import app.stats.net.RequestState
import app.stats.net.ResponseCallback
import app.stats.net.StatsParamLog
import app.stats.net.StatsResponseErrorLog
import app.stats.net.StatsResponseNoCodeLog
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import http.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class StatsResponseCallback constructor(private val context: Context, private val request: EventPayload) : ResponseCallback {

    /**
     * A null exception is not logged, but the sending flag is still cleared.
     */
    override fun onFailure(e: IOException?) {
        e?.let {
            loge(e) { StatsRequestFailureMessage(e).invoke() }
        }
        RequestState.isStatsSending = false
    }

    /**
     * A null response skips all handling, and only the flag reset at the end runs.
     */
    override fun onResponse(response: HttpResponse?) {
        response?.let {
            val context = context
            val eventList = request
            val body = BodyDecoder.decode(it.body)

            // An empty or unparsable body becomes an empty JSONObject, which sends the reply to
            // the no-response-code branch.
            val statsJSONResponse = if (body.isNotEmpty()) try { JSONObject(body) } catch (e: JSONException) { JSONObject() }
            else JSONObject()

            logd { HttpResponseLog(statsJSONResponse).invoke() }
            if (it.code in 200..299) {
                if (statsJSONResponse.has("ret")) {
                    val responseCode = statsJSONResponse.getInt("ret")
                    if (responseCode == 0) {
                        // The whole response is copied into prefs, not a nested object. For
                        // example, {"ret":0,"x":5} stores 0 under last_ret_value_stats and 5 under
                        // x.
                        val map = JsonMapper.toMap(statsJSONResponse)
                        for (entry in map.entries) {
                            val mapEntry: String = entry.key as String
                            val mapEntryValue = entry.value
                            logd { StatsParamLog(mapEntry, mapEntryValue).invoke() }
                            when (mapEntry) {
                                "ret" -> {
                                    StatsUtils.prefs(context).put("last_ret_value_stats", mapEntryValue)
                                }
                                else -> StatsUtils.prefs(context).put(mapEntry, mapEntryValue)
                            }
                        }

                        // The launch is not awaited, so the flag reset below can happen before
                        // deleteEventsCoroutine has finished with the sent payload.
                        CoroutineScope(Dispatchers.IO).launch {
                            deleteEventsCoroutine(eventList, context)
                        }
                    } else {
                        loge { StatsResponseErrorLog(responseCode).invoke() }
                        // The payload is not handed to deleteEventsCoroutine on this path; only
                        // the code is recorded and reported.
                        StatsUtils.prefs(context).put("last_ret_value_stats", responseCode)
                        PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FAILED_PARSING, Bundle().apply {
                            putInt("code", responseCode)
                            putString("type", "stats")
                        })
                        logd { ServerErrorLog.invoke() }
                    }
                } else {
                    loge { StatsResponseNoCodeLog().invoke() }
                    PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FAILED_PARSING, Bundle().apply {
                        putString("message", "stat response parsing failed with no response code")
                        putString("type", "stats")
                    })

                    logd { ServerErrorLog.invoke() }
                }
            } else {
                // Non-2xx replies report the HTTP status code and message, and they do not update
                // prefs.
                PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_HTTP_FAILURE, Bundle().apply {
                    putInt("code", response.code)
                    putString("message", response.message)
                })
            }
        }

        // This runs after every onResponse, whatever the outcome, so the next stats round is not
        // blocked.
        RequestState.isStatsSending = false
    }
}
