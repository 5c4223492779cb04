package app.stats.net

/** Logged when the stats response has no ret. */
class StatsResponseNoCodeLog : () -> String {
    override fun invoke() = "parseStatsResponse: no response code"
}
