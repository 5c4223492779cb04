/*
 * Logs an ad impression as a local event and then hands the same provider to the impression
 * sender. The provider's validity is read once, and that value picks both the event key and the
 * sender's first argument. The event is inserted before the dispatcher switch, and the coroutine
 * suspends until the sender finishes on Dispatchers.Default.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.ads.AdImpressionProvider
import com.pelririx.android.stats.events.InternalEventKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdImpressionCoroutine(provider: AdImpressionProvider) {
	// Reading isValid once keeps the event key and the sender argument in step: true gives
	// AD_IMPRESSION, false gives AD_IMPRESSION_ERROR.
	val valid = provider.isValid
	val event = StatsUtils.makeEvent(
		if (valid) InternalEventKey.AD_IMPRESSION else InternalEventKey.AD_IMPRESSION_ERROR,
		mapOf(
			"ad_platform" to provider.adPlatform,
			"ad_source" to provider.adSource,
			"ad_format" to provider.adFormat.name,
			"ad_unit_name" to provider.adUnitId,
			"value" to provider.value,
			"precision" to provider.precision,
			"currency" to provider.currency,
			"pelririx_source" to "stats_sdk",
			"pelririx_version" to "1.2",
		)
	)
	// This runs on the caller's dispatcher.
	StatsUtils.insertEvent(PelririxStats.appContext, event)

	// The withContext call suspends until adImpressionEventSender returns.
	withContext(Dispatchers.Default) {
		adImpressionEventSender(valid, provider)
	}
}
