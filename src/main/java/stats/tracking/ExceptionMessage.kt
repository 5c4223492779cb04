/*
 * Supplies the exception's message as log text, or a fixed fallback when it is null.
 */
package stats.tracking

internal class ExceptionMessage(private val exception: Exception) : () -> String {
    override fun invoke() = exception.message ?: "ApplicationObserver onStart: exception"
}
