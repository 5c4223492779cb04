// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): the interstitial
// ad unit setting.
package com.pelririx.adssdk.ads.model.config.providers.interconfigs

data class InterConfig(val adUnit: String?, val adUnit2: String?, val flag: Boolean)
