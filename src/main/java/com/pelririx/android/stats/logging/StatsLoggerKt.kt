@file:JvmName("StatsLoggerKt")

package com.pelririx.android.stats.logging

import android.util.Log

/**
 * just a tag name for default logger
 */
internal const val SDK_LOG_TAG = "Pelririx"

/**
 * send a debug log message, only when debug logging is enabled
 */
internal fun logd(
    tr: Throwable? = null,
    m: () -> String,
) {
    // The message lambda runs only when debug is enabled, which saves building strings that would
    // be dropped.
    if (StatsLogger.isDebugEnabled) {
        StatsLogger.writeLog(Log.DEBUG, m(), tr)
    }
}

/**
 * the same, with the message as the only argument
 */
internal fun logd(m: () -> String) = logd(null, m)

/**
 * send a warning log message
 */
internal fun logw(
    tr: Throwable? = null,
    m: () -> String,
) {
    // Sent whatever the debug property says.
    StatsLogger.writeLog(Log.WARN, m(), tr)
}

/**
 * send an error log message. This will be send regardless of enabling
 * or disabling logging level
 */
internal fun loge(
    tr: Throwable? = null,
    m: () -> String,
) {
    StatsLogger.writeLog(Log.ERROR, m(), tr)
}

internal fun loge(m: () -> String) = loge(null, m)

internal fun logi(
    tr: Throwable? = null,
    m: () -> String,
) {
    // Gated on the same property as logd.
    if (StatsLogger.isDebugEnabled) {
        StatsLogger.writeLog(Log.INFO, m(), tr)
    }
}

internal fun logv(
    tr: Throwable? = null,
    m: () -> String,
) {
    if (StatsLogger.isDebugEnabled) {
        StatsLogger.writeLog(Log.VERBOSE, m(), tr)
    }
}
