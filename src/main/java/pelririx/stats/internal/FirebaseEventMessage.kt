package pelririx.stats.internal

import runtime.support.t_2

/**
 * Log text with the result of event.c() after a fixed prefix.
 */
internal class FirebaseEventMessage constructor(private val event: t_2) : () -> String {
    override fun invoke(): String {
        return "firebase event (early): " + event.c()
    }
}
