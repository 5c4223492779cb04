/*
 * Builds a log message for a Firebase event, reading the bundle from the Ref holder when the
 * message is built rather than at construction.
 */
package pelririx.stats.internal

import android.os.Bundle
import kotlin.jvm.internal.Ref

internal class FirebaseBundleLog(private val key: String, private val bundleRef: Ref.ObjectRef<Bundle?>) : () -> String {
    override fun invoke(): String = "firebase event: $key with bundle: ${bundleRef.element}"
}
