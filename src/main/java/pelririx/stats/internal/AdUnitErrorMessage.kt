/*
 * Supplies an AdUnitException's message on demand, with a fixed fallback when the message is null.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.exceptions.AdUnitException

class AdUnitErrorMessage(private val exception: AdUnitException) : () -> String {
    override fun invoke(): String = exception.message ?: "dispatchAdViewedEvent: AdUnitException"
}
