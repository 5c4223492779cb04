// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): the revenue
// reports for AppLovin and Google ads.
package com.pelririx.adssdk.ads.model.logs.adshown

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.nativead.NativeAd

open class AdRevenuePaidLog(val adUnit: String)

class ApplovinAdLog(adUnit: String, val data: MaxAd) : AdRevenuePaidLog(adUnit)

class GamAdLog(adUnit: String, val ad: NativeAd?) : AdRevenuePaidLog(adUnit)
