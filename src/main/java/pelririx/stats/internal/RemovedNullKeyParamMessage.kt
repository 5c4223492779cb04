/*
 * Fixed log text for dropping a null-keyed entry from optional parameters.
 */
package pelririx.stats.internal

internal object RemovedNullKeyParamMessage : () -> String {
    override fun invoke() = "Removed key value pair with a null key from optional param map"
}
