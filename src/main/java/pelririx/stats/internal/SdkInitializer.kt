/*
 * Initialises the SDK. It resolves a valid client ID, hands it to the InitListener and signals
 * readiness. It then starts the requests and sends a stats request before it sets the state to
 * INITIALISED.
 */
package pelririx.stats.internal

import android.content.Context
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import kotlinx.coroutines.coroutineScope
import sdk.InitListener
import state.SdkState

internal suspend fun sdkInitializer(context: Context, initListener: InitListener) = coroutineScope {
    val validClientId = StatsUtils.getValidCdoClientId(context)
    logd { "validClientId=$validClientId" }

    initListener.setCdoClientId(validClientId)
    initListener.onReady()
    StatsUtils.initRequests(context)
    StatsUtils.sendStatsRequest(context)

    // This is set last, so the INITIALISED checks in adImpressionEventSender and
    // customRevenueSender skip their stats requests until after initRequests and this first
    // sendStatsRequest call.
    PelririxStats.sdkState = SdkState.INITIALISED
}
