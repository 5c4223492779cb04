/*
 * Fetches the advertising ID on the calling dispatcher, then switches to the Main dispatcher and
 * hands it to advertiserIdStorer, which stores it and invokes the callback.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.logging.loge
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun advertiserIdFetcher(context: Context, callback: (String?) -> Unit) = coroutineScope {
    var fetched = false
    try {
        val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        fetched = true
        withContext(Dispatchers.Main) {
            advertiserIdStorer(adInfo, context, callback)
        }
    } catch (e: Exception) {
        // The fetched flag keeps a failure inside advertiserIdStorer from producing a second, null
        // callback; only a failed getAdvertisingIdInfo call yields callback(null).
        if (!fetched) callback(null)
        loge(e) { "advertiserId $e" }
    }
}
