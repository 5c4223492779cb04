/*
 * Fixed log text used when execution is outside the main process.
 */
package pelririx.stats.internal

internal object NotMainProcessMessage : () -> String {
    override fun invoke(): String {
        return "Not main process, returning"
    }
}
