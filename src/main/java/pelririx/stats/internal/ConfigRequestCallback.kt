/*
 * Completes the config chain: when it is invoked with the advertiser ID, it sends a config request
 * together with the SDK key captured at construction.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal class ConfigRequestCallback(private val context: Context, private val sdkKey: String?) : (String?) -> Unit {
    override fun invoke(advertiserId: String?) {
        StatsUtils.sendConfigRequest(context, sdkKey, advertiserId)
    }
}
