/*
 * Writes the advertising ID from the given Info into StatsUtils preferences before passing it to
 * the callback, so the stored value is already written when the callback runs.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.coroutineScope

internal suspend fun advertiserIdStorer(adInfo: AdvertisingIdClient.Info, context: Context, callback: (String?) -> Unit) = coroutineScope {
    val advertiserId = adInfo.id
    StatsUtils.prefs(context).setAdvertiserId(advertiserId)
    callback(advertiserId)
    logd { "advertiserId=$advertiserId" }
}
