// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): the callbacks the
// ad manager reports to.
package com.pelririx.adssdk.ads.model

import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog

interface AdManagerCallbacks {
    fun onAdClicked(log: AdClickedLog)
    fun onAdFailedToLoad(log: AdFailedLoadLog)
    fun onAdLoadStarted(adUnit: String, network: String)
    fun onAdRevenuePaid(log: AdRevenuePaidLog)
}
