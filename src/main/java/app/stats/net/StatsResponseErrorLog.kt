package app.stats.net

/** Logged when the stats server answers a non-zero ret. */
class StatsResponseErrorLog(private val code: Int) : () -> String {
    override fun invoke() = "parseStatsResponse: stats response failed with code $code"
}
