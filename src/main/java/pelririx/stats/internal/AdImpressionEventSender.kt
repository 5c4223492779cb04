/*
 * Reports one ad impression: a stats request gated on SDK state comes first, then, when
 * sendAdImpressions is true, one Firebase event for each relevant key, each carrying a bundle
 * built from the AdImpressionProvider.
 */
package pelririx.stats.internal

import android.os.Bundle
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.ads.AdImpressionProvider
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.coroutineScope
import state.SdkState

internal suspend fun adImpressionEventSender(
    sendAdImpressions: Boolean,
    provider: AdImpressionProvider
) = coroutineScope {

    // Only send REQUEST if SDK has been initialised
    if (PelririxStats.sdkState == SdkState.INITIALISED) {
        StatsUtils.sendStatsRequest(PelririxStats.appContext)
    }

    if (sendAdImpressions) {
        // With an empty key list no Firebase event is sent even when sendAdImpressions is true,
        // but the stats request above has still been made.
        for (firebaseKey in StatsUtils.getRelevantAdImpressionEvents()) {
            val bundle = Bundle().apply {
                putString("ad_platform", provider.adPlatform)
                putString("ad_source", provider.adSource)
                putString("ad_format", provider.adFormat.name)
                putString("ad_unit_name", provider.adUnitId)
                putDouble(FirebaseAnalytics.Param.VALUE, provider.value)
                putString("precision", provider.precision)
                // The revenue value goes into the bundle twice, under the Firebase VALUE param and
                // under av_revenue, and the currency likewise goes in under two keys.
                putDouble("av_revenue", provider.value)
                putString("av_currency", provider.currency)
                putString(FirebaseAnalytics.Param.CURRENCY, provider.currency)
                putString("pelririx_source", "stats_sdk")
                putString("pelririx_version", "1.2")
            }
            PelririxStats.sendFirebaseEvent(firebaseKey.key, bundle)
        }
    }
}
