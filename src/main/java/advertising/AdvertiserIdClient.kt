package advertising

import android.content.Context
import com.pelririx.android.stats.StatsUtils

/** Fetches the device's advertising id off the main thread; the callback gets null when there is none. */
class AdvertiserIdClient {
    fun fetch(context: Context, callback: (String?) -> Unit) = StatsUtils.getAdvertiserId(context, callback)
}
