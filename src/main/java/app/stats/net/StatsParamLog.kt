package app.stats.net

/** Logs one stored stats response field. */
class StatsParamLog(private val key: String, private val value: Any) : () -> String {
    override fun invoke() = "parseStatsResponse: $key=$value"
}
