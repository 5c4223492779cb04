/*
 * Lazily builds a log message from an AdUnitException, and falls back to a fixed text when the
 * exception's message is null.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.exceptions.AdUnitException

internal class AdUnitExceptionLog(private val exception: AdUnitException) : () -> String {
    override fun invoke(): String = exception.message ?: "dispatchAdViewedEvent: AdUnitException"
}
