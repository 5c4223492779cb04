/*
 * Fixed log text for a stats request skipped while another is dispatching.
 */
package pelririx.stats.internal

internal object StatsRequestBusyMessage : () -> String {
    override fun invoke(): String = "sendStatsRequest: currently dispatching. Wait until next round"
}
