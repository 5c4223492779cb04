/*
 * Supplies fixed no-context log text, with one shared instance kept in the companion object.
 */
package stats.tracking

internal class NoContextMessage : () -> String {
    override fun invoke() = "onStart: no context. Can't send DAU"

    companion object {
        val instance = NoContextMessage()
    }
}
