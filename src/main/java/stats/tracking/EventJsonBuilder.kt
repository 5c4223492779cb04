/*
 * Fills a payload with an event's name, both ids, raw and pretty time, and cgid each time it is
 * invoked.
 */
package stats.tracking

import com.pelririx.android.stats.events.Event
import app.stats.net.EventPayload

internal class EventJsonBuilder(private val event: Event) : (EventPayload) -> Unit {

    override fun invoke(payload: EventPayload) {
        payload.run {
            put("name", event.name.printableName)
            put("id", event.eventId)
            put("sequence", event.id)
            // The raw time goes in as its string form.
            put("time", event.time.toString())
            put(
                "time-pretty",
                event.getPrettyTime(event.time)
            )
            put("cgid", event.cgid)
        }
    }
}
