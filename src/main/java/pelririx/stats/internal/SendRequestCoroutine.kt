/*
 * Builds a stats payload from the given events and posts it, with the reply handled by
 * StatsResponseCallback.
 */
package pelririx.stats.internal

import android.content.Context
import app.stats.net.EventPayload
import app.stats.net.EventPayloadBuilder
import app.stats.net.HttpRequest
import app.stats.net.RequestState
import com.pelririx.android.stats.logging.loge

internal suspend fun SendRequestCoroutine(context: Context, eventList: List<Any?>) {
    try {
        val eventPayload = EventPayload()
        // The builder fills a fresh inner payload, which is nested under the "stats" key of the
        // outer one.
        eventPayload.put("stats", EventPayload().also(EventPayloadBuilder(context, eventList)))
        HttpRequest().apply {
            // A JVM system property of that name overrides the endpoint; without it the default
            // address is used.
            url = System.getProperty("pelririx.stats.url", "https://stats.analytics.example/stats")
            headers["Content-Encoding"] = "gzip"
            // The version header drops the "-SNAPSHOT" suffix from its value.
            headers["Pelririx-Stats-Version"] = "stats-apk-1.2.1.201-SNAPSHOT".replace("-SNAPSHOT", "")
        }.withPayload(eventPayload).send(StatsResponseCallback(context, eventPayload))
    } catch (e: Exception) {
        // The flag is reset here because no callback will run after a throw; otherwise
        // StatsResponseCallback resets it.
        RequestState.isStatsSending = false
        loge(e) { e.message ?: "generateStatsRequest: exception" }
    }
}
