/*
 * Takes a string, passes it on as the SDK key, and starts the advertiser ID lookup with a
 * ConfigRequestCallback that sends the config request once the ID is known.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal class AdvertiserIdCallback(private val context: Context) : (String?) -> Unit {
    override fun invoke(data: String?) {
        StatsUtils.getAdvertiserId(context, ConfigRequestCallback(context, data))
    }
}
