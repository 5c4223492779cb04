/*
 * Lazily builds a log line that names only the Firebase event key.
 */
package pelririx.stats.internal

internal class FirebaseEventLog(private val key: String) : () -> String {
    override fun invoke(): String = "firebase event: $key"
}
