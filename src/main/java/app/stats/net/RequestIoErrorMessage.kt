/*
 * Yields the IOException's message as log text, or fixed text when null.
 */
package app.stats.net

import java.io.IOException

class RequestIoErrorMessage(private val exception: IOException) : () -> String {
    override fun invoke() = exception.message ?: "RequestTask run: IOException"
}
