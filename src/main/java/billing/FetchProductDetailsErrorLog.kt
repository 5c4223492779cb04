/*
 * Takes a lazy log message from an exception, with fixed fallback text when its message is null.
 */
package billing

internal class FetchProductDetailsErrorLog(private val exception: Exception) : () -> String {
    override fun invoke(): String {
        return exception.message ?: "fetchProductDetails: exception"
    }
}
