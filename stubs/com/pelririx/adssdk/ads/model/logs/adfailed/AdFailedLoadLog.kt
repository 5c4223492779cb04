// Ad service stand-in for the maker's ad SDK (com.pelririx.adssdk, not served): a failed ad load
// report.
package com.pelririx.adssdk.ads.model.logs.adfailed

class AdFailedLoadLog(val adUnit: String)
