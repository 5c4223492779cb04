package app.stats.net

import java.io.IOException

/**
 * Uses fixed text when the exception carries no message.
 */
class RequestIoErrorMessage(private val exception: IOException) : () -> Any {
    override fun invoke() = exception.message ?: "RequestTask run: IOException"
}
