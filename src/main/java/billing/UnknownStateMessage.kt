/*
 * Supplies a fixed message for an unknown billing client state.
 */
package billing

internal object UnknownStateMessage : Function0<String> {
    override fun invoke(): String = "initBillingClient: unknown state"
}
