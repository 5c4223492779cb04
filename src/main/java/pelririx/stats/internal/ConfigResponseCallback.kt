/*
 * Handles the HTTP reply to a config request. The reply body is decoded into JSON, and on success
 * the values under command.config.config-params are written to the stats preferences. Failures,
 * non-2xx codes and malformed bodies are reported as Firebase events. After every onResponse call
 * the config-sending flag is cleared, and the first-config-received event is sent once per
 * install.
 */
package pelririx.stats.internal

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.stats.net.BodyDecoder
import app.stats.net.ConfigMissingParamsLog
import app.stats.net.ConfigParamLog
import app.stats.net.ConfigResponseErrorLog
import app.stats.net.InvalidConfigMessage
import app.stats.net.JsonMapper
import app.stats.net.RequestState
import app.stats.net.ResponseCallback
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import http.HttpResponse
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class ConfigResponseCallback constructor(private val context: Context) : ResponseCallback {

    /**
     * A null exception skips logging and the failure events, but RequestState.onDone() still runs,
     * so the request state is ended on every failure.
     */
    override fun onFailure(e: IOException?) {
        if (e != null) {
            Log.e("PelririxStats", "Failed with " + e.message)
            StatsUtils.sendConfigOnFaileFirebaseEvents(e)
            loge(e) { e.message ?: "generateConfigRequest onFailure: exception" }
        }
        RequestState.onDone()
    }

    /**
     * A null response skips all parsing, yet the flag reset and the first-config step at the end
     * still run.
     */
    override fun onResponse(response: HttpResponse?) {
        response?.let {
            val context = context
            val body = BodyDecoder.decode(it.body)

            // An empty or unparsable body becomes an empty JSONObject. The has() checks below then
            // fail, so the reply goes to the invalid-config branch instead of throwing.
            val configJSONResponse = if (body.isNotEmpty()) {
                try { JSONObject(body) } catch (e: JSONException) { JSONObject() }
            }
            else {
                JSONObject()
            }

            logd { HttpResponseLog(configJSONResponse).invoke() }

            // Codes 200 through 299 count as HTTP success.
            if (it.code in 200..299) {
                // All three keys must exist. For example, {"command":{"config":{"ret":0}}} passes,
                // while a reply without "ret" is reported as not a valid config response.
                if (configJSONResponse.has("command") && configJSONResponse.getJSONObject("command").has("config") && configJSONResponse.getJSONObject("command").getJSONObject("config").has("ret")) {
                    val configResponse = configJSONResponse.getJSONObject("command").getJSONObject("config")
                    val responseCode = configResponse.getInt("ret")

                    // Only ret 0 counts as success, and every other value is treated as an error
                    // code.
                    when (responseCode) {
                        0 -> {
                            if (configResponse.has("config-params")) {
                                val configParams = configResponse.getJSONObject("config-params")
                                // Each param is flattened into a map entry and saved to prefs
                                // under its own key, and later keys overwrite earlier stored
                                // values.
                                val map: Map<String, Any> = JsonMapper.toMap(configParams)
                                for (entry in map.entries) {
                                    val mapEntry: String = entry.key as String
                                    val mapEntryValue = entry.value
                                    logd { ConfigParamLog(mapEntry, mapEntryValue).invoke() }
                                    // "cgid" is saved as the cfgGuid; a "ret" inside the params
                                    // goes under last_ret_value_config, the key the error branch
                                    // also writes.
                                    when (mapEntry) {
                                        "cgid" -> StatsUtils.prefs(context).cfgGuid = mapEntryValue.toString()

                                        "ret" -> {
                                            StatsUtils.prefs(context).put("last_ret_value_config", mapEntryValue)
                                        }
                                        else -> StatsUtils.prefs(context).put(mapEntry, mapEntryValue)
                                    }
                                }
                            } else logd { ConfigMissingParamsLog.invoke() }
                        }
                        else -> {
                            loge { ConfigResponseErrorLog(configResponse).invoke() }
                            // A reply with ret 3, for example, stores 3 under
                            // last_ret_value_config and sends EVENT_FAILED_PARSING with code 3 and
                            // type "config".
                            StatsUtils.prefs(context).put("last_ret_value_config", responseCode)
                            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FAILED_PARSING, Bundle().apply {
                                putInt("code", configResponse.getInt("ret"))
                                putString("type", "config")
                            })
                        }
                    }
                } else {
                    loge { InvalidConfigMessage().invoke() }
                    PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FAILED_PARSING, Bundle().apply {
                        putString("message", "not a valid config response")
                        putString("type", "config")
                    })
                }
            } else {
                // Non-2xx codes, such as 503, skip JSON handling entirely and go to the
                // bad-response reporting.
                StatsUtils.sendConfigBadResponseFirebaseEvents(it)
            }

        }

        // This is cleared after every onResponse, including null, error and non-2xx replies, so a
        // later config request can start.
        RequestState.isConfigSending = false
        val prefs = StatsUtils.localPrefs.prefs
        // The stored flag makes the event one-time. commit() writes it synchronously before the
        // event is sent, and it is set even when the reply was an error.
        if (!prefs.getBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED, false)) {
            StatsUtils.localPrefs.prefs.edit().putBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED, true).commit()
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED)
        }
    }
}
