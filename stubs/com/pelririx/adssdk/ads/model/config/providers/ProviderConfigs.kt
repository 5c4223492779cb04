// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): the AppLovin and
// Google ad unit settings.
package com.pelririx.adssdk.ads.model.config.providers

data class ApplovinConfig(val sdkKey: String?, val nativeAdUnit: String?, val adUnit3: String?, val adUnit4: String?)

data class GamConfig(val nativeAdUnit: String?, val adUnit2: String?, val adUnit3: String?)
