package com.pelririx.android.stats.ads

import com.pelririx.android.stats.StatsUtils

/**
 * The revenue of one ad impression. An impression without a real value or a known currency is
 * reported as an error.
 */
abstract class AdImpressionProvider(
    val adPlatform: String,
    val adSource: String,
    val adFormat: AdFormat,
    val adUnitId: String,
    val value: Double,
    val precision: String,
    val currency: String,
) {
    val isValid: Boolean get() = !value.isNaN() && value >= 0 && StatsUtils.isValidCurrency(currency)
}
