/*
 * Logs the no-context message at debug level whenever it is invoked as a function.
 */
package stats.tracking

import com.pelririx.android.stats.logging.logd

internal class DauLogAction : () -> Unit {
    override fun invoke() {
        logd { NoContextMessage.instance() }
    }

    companion object {
        const val noContextCode = 0
    }
}
