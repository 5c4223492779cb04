/*
 * Fills a payload with the same event fields as EventJsonBuilder, plus the event's optional params
 * wrapped as a JSONObject.
 */
package stats.tracking

import com.pelririx.android.stats.events.Event
import org.json.JSONObject
import app.stats.net.EventPayload

internal class EventWithParamsJsonBuilder(private val event: Event) : (EventPayload) -> Unit {

    override fun invoke(payload: EventPayload) {
        payload.run {
            put("name", event.name.printableName)
            put("id", event.eventId)
            put("sequence", event.id)
            put("time", event.time.toString())
            put(
                "time-pretty",
                event.getPrettyTime(event.time)
            )
            put("cgid", event.cgid)
            // When optionalParams is null, null is put under optional-params and no JSONObject is
            // built.
            put(
                "optional-params",
                event.optionalParams?.let { JSONObject(it) })
        }
    }
}
