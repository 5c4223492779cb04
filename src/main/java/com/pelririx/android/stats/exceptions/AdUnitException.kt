package com.pelririx.android.stats.exceptions

/** A missing or empty ad unit. */
class AdUnitException(message: String) : RuntimeException(message)
