/*
 * Builds insertEvent log text from the event's string form when invoked.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.events.Event

internal class InsertEventErrorMessage(private val event: Event) : () -> String {
    override fun invoke() = "insertEvent: $event"
}
