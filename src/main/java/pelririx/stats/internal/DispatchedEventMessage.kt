/*
 * Builds a debug log line that names an event by its printable name; the text is built only when
 * invoked.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.events.Event

internal class DispatchedEventMessage constructor(private val event: Event) : () -> String {
    override fun invoke(): String {
        return "dispatchedInternalEvent: " + event.name.printableName
    }
}
