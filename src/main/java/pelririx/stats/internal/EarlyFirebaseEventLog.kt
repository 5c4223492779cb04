/*
 * Builds a log line for a Firebase event logged early, naming the pair's first element and the
 * bundle.
 */
package pelririx.stats.internal

import android.os.Bundle

internal class EarlyFirebaseEventLog(private val event: Pair<*, *>, private val bundle: Bundle?) : () -> String {
    override fun invoke(): String = "firebase event (early): ${event.first} with bundle: $bundle"
}
