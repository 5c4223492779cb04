package pelririx.stats.internal

import com.pelririx.android.stats.events.Event

/**
 * Logged before [deleteEvents][com.pelririx.android.stats.StatsUtils.deleteEvents] removes
 * the given events.
 */
internal class ResponseLog(
        private val events: List<Event>
) : () -> String {
    /**
     * The events list is printed through its string form only when invoked.
     */
    override fun invoke() = "onResponse: $events"
}
