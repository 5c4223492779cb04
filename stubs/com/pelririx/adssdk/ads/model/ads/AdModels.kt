// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): the ad models and
// the ad source and loading order names its configuration takes.
package com.pelririx.adssdk.ads.model.ads

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.nativead.NativeAd

abstract class AdModel

abstract class NativeAdModel(val adUnitId: String, open val timeStamp: Long) : AdModel()

class ApplovinNativeAdModel(adUnitId: String, timeStamp: Long, val ad: MaxAd?) : NativeAdModel(adUnitId, timeStamp)

class GamNativeAdModel(adUnitId: String, timeStamp: Long, val ad: NativeAd?) : NativeAdModel(adUnitId, timeStamp)

sealed class AdSource

object APPLOVIN_NATIVE : AdSource()

object GAM_NATIVE : AdSource()

object Sequential
