/*
 * Takes lazy log text from an exception's message, or fixed fallback text when that message is
 * null.
 */
package billing

internal class PurchaseUpdateExceptionLog(
    private val exception: Exception
) : () -> String {
    override fun invoke(): String {
        return exception.message ?: "onPurchasesUpdated: exception"
    }
}
