package com.pelririx.android.stats.ads

/** A Google ad impression from its paid event: value in micros, precision as the AdValue precision type. */
class GoogleAdImpressionProvider(valueMicros: Long, currency: String, format: AdFormat, adUnit: String, precision: Int, adSource: String) :
    AdImpressionProvider(
        "gam", adSource, format, adUnit, valueMicros / 1_000_000.0,
        listOf("unknown", "estimated", "publisher_provided", "precise").getOrElse(precision) { "unknown" }, currency,
    )
