/*
 * Fixed log text saying a config request is deferred while one is dispatching.
 */
package pelririx.stats.internal

internal object SendConfigDeferredMessage : () -> String {
    override fun invoke(): String {
        return "sendConfigRequest: currently dispatching. Wait until next round"
    }
}
