/*
 * Supplies an exception's message as log text, with fixed fallback text when the message is null.
 */
package pelririx.stats.internal

internal class AdvertiserIdErrorMessage(private val exception: Exception) : () -> String {
    override fun invoke() = exception.message ?: "getAdvertiserId: exception"
}
