/*
 * Builds a log line reporting the saved advertiser ID on each invoke.
 */
package pelririx.stats.internal

internal class AdvertiserIdLog(private val advertiserId: String) : () -> String {
    override fun invoke() = "requestAdvertiserId: saved advid is $advertiserId"
}
