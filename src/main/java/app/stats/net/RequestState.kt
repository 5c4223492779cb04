package app.stats.net

/**
 * Whether a config or a stats request is in flight: one of each kind at a time. The callbacks
 * clear the flags when the request ends, whatever its outcome.
 */
object RequestState {
    @Volatile var isConfigSending = false
    @Volatile var isStatsSending = false

    fun onDone() {
        isConfigSending = false
    }
}
