/*
 * Holds a loaded MAX ad view and its ad as a NativeAdModel, keyed by the view's ad unit id and the
 * given timestamp.
 */
package com.pelririx.adssdk.ads.model.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView

data class ApplovinMrecAdModel(
    val adView: MaxAdView,
    val ad: MaxAd,
    override val timeStamp: Long
) : NativeAdModel(adView.adUnitId, timeStamp)
