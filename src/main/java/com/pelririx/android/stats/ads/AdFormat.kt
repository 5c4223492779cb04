package com.pelririx.android.stats.ads

/**
 * The format of an ad whose impression is reported; name goes into the event.
 */
sealed class AdFormat(val name: String) {
    class Custom(label: String) : AdFormat(label)
    object Unknown : AdFormat("unknown")
    object Banner : AdFormat("banner")
}
