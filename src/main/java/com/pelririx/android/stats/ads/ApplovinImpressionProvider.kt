package com.pelririx.android.stats.ads

/** An AppLovin MAX impression; MAX reports revenue in US dollars. */
class ApplovinImpressionProvider(revenue: Double, format: AdFormat, adUnitId: String, precision: String, networkName: String) :
    AdImpressionProvider("applovin", networkName, format, adUnitId, revenue, precision, "USD")
