package com.pelririx.android.stats.events

/**
 * Names of the SDK's own Firebase events; the first two are also preference keys.
 */
object FirebaseStatBroadcast {
    const val EVENT_FIRST_CONFIG_REQUESTED = "stats_first_config_requested"
    const val EVENT_FIRST_CONFIG_RECEIVED = "stats_first_config_received"
    const val EVENT_INITIAL_CONFIG_REQUEST_FAILURE = "stats_initial_config_request_failure"
    const val EVENT_HTTP_FAILURE = "stats_http_failure"
    const val EVENT_FAILED_PARSING = "stats_failed_parsing"
    const val EVENT_DAU_CAUGHT = "stats_dau_caught"
}
