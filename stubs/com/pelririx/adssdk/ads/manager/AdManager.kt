// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): no ad network is
// reached. It "loads" one plain placeholder native ad at a time through the back-fill (Google) slot
// and reports its revenue through the callbacks, as the SDK does for a loaded Google native ad.
package com.pelririx.adssdk.ads.manager

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import com.pelririx.adssdk.ads.model.AdManagerCallbacks
import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog

class AdManager(context: Context, private val config: AdManagerConfig, private val callbacks: AdManagerCallbacks) {
    private var nativeAd: AdModel? = null
    private var nativeAdPreloading = true

    init {
        loadNativeAd()
    }

    /** Hands out the loaded ad (null when none is ready); with preloading on, the next one loads. */
    fun getNativeAd(): AdModel? {
        val ad = nativeAd
        nativeAd = null
        if (nativeAdPreloading) {
            loadNativeAd()
        }
        return ad
    }

    fun setNativeAdPreloading(enabled: Boolean) {
        nativeAdPreloading = enabled
        if (enabled && nativeAd == null) {
            loadNativeAd()
        }
    }

    /** No AppLovin ad is loaded here, so there is never a MAX template to fill. */
    fun renderCustomTemplate(adView: MaxNativeAdView, ad: MaxAd) {
    }

    /** No interstitial can be loaded or shown without the ad networks. */
    fun loadApplovinInterstitialAd() {
    }

    fun showInterstitialAd(activity: Activity) {
    }

    private fun loadNativeAd() {
        val adUnit = config.gamConfig.nativeAdUnit ?: ""
        callbacks.onAdLoadStarted(adUnit, NETWORK)
        // A placeholder earns nothing: its paid event carries 0 micros of unknown precision (0).
        val ad = NativeAd("Ad", "Placeholder ad", "Open", NativeAd.Image(ColorDrawable(Color.GRAY)),
            ResponseInfo(NETWORK), AdValue(0L, "USD", 0))
        nativeAd = GamNativeAdModel(adUnit, System.currentTimeMillis(), ad)
        callbacks.onAdRevenuePaid(GamAdLog(adUnit, ad))
    }

    private companion object {
        const val NETWORK = "placeholder"
    }
}
