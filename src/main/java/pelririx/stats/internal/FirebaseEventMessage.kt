package pelririx.stats.internal

/**
 * Log text with the pair's first element after a fixed prefix.
 */
internal class FirebaseEventMessage constructor(private val event: Pair<*, *>) : () -> String {
    override fun invoke(): String {
        return "firebase event (early): " + event.first
    }
}
