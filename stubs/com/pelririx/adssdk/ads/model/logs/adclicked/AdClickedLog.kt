// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): an ad click report.
package com.pelririx.adssdk.ads.model.logs.adclicked

class AdClickedLog(val adUnit: String)
