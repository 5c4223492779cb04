// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): the ad manager's
// configuration, with the arguments in the order the app passes them.
package com.pelririx.adssdk.ads.model.config

import com.pelririx.adssdk.ads.model.ads.AdSource
import com.pelririx.adssdk.ads.model.ads.Sequential
import com.pelririx.adssdk.ads.model.config.providers.ApplovinConfig
import com.pelririx.adssdk.ads.model.config.providers.GamConfig
import com.pelririx.adssdk.ads.model.config.providers.interconfigs.InterConfig

data class AdManagerConfig(
    val nativeAdCount: Int,
    val interAdCount: Int,
    val backFillDelayConfig: BackFillDelayConfig,
    val applovinConfig: ApplovinConfig,
    val gamConfig: GamConfig,
    val config6: Any?,
    val config7: Any?,
    val interConfig: InterConfig,
    val flag9: Boolean,
    val flag10: Boolean,
    val flag11: Boolean,
    val primarySource: AdSource,
    val backFillSource: AdSource,
    val loadingOrder: Sequential,
    val name: String
)

data class BackFillDelayConfig(val delay1: Long, val delay2: Long)
