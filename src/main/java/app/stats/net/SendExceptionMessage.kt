/*
 * Yields an optional exception's message as log text, else fixed text.
 */
package app.stats.net

import java.io.IOException

class SendExceptionMessage(private val exception: IOException?): () -> Any {
   override fun invoke(): Any = exception?.message ?: "sendResponse: exception"
}
