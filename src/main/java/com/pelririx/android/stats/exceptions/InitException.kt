package com.pelririx.android.stats.exceptions

/** Thrown when the SDK is used before PelririxStats.initialise(). */
class InitException(message: String) : RuntimeException(message)
