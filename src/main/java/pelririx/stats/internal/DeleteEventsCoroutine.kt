/*
 * Parses the events echoed back in a stats response and deletes them from local storage. Each JSON
 * entry becomes an Event, with the ad unit passed only when the entry has one. The list is logged,
 * then handed to StatsUtils.deleteEvents in a single call.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.logging.logd
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal suspend fun CoroutineScope.deleteEventsCoroutine(jsonRequest: JSONObject, context: Context) {
    // A missing stats or events key throws JSONException, and nothing is deleted.
    val eventArray = jsonRequest.getJSONObject("stats").getJSONArray("events")
    val events = mutableListOf<Event>()
    for (i in 0 until eventArray.length()) {
        val jsonObject = eventArray[i] as JSONObject
        val event = if (jsonObject.has("adunit")) {
            // An unrecognised name becomes AD_VIEWED rather than dropping the entry.
            Event(
                    InternalEventKey.fromString(jsonObject.getString("name"))
                            ?: InternalEventKey.AD_VIEWED,
                    jsonObject.getString("id"),
                    jsonObject.getLong("time"),
                    jsonObject.getString("cgid"),
                    jsonObject.getString("adunit"))
        } else {
            Event(
                    InternalEventKey.fromString(jsonObject.getString("name"))
                            ?: InternalEventKey.AD_VIEWED,
                    jsonObject.getString("id"),
                    jsonObject.getLong("time"),
                    jsonObject.getString("cgid"))
        }
        events.add(event)
    }
    logd(m = ResponseLog(events))
    StatsUtils.deleteEvents(context, events)
}
