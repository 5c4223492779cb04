package com.pelririx.android.stats.ads

/** An impression whose value and currency the app reports itself. */
class CustomImpressionProvider(value: Double, currency: String, adUnitName: String = "") :
    AdImpressionProvider("custom", "custom", AdFormat.Unknown, adUnitName, value, "", currency)
