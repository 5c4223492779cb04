/*
 * Builds a log message for a failed stats request from the IOException message, or from a fixed
 * fallback when that message is null.
 */
package pelririx.stats.internal

import java.io.IOException

internal class StatsRequestFailureMessage(private val exception: IOException) : () -> String {
    override fun invoke(): String = exception.message ?: "generateStatsRequest onFailure: exception"
}
