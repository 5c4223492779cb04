/*
 * Turns a failed version-code lookup into a log message.
 */
package pelririx.stats.internal

import android.content.pm.PackageManager

/**
 * Logged when `getVersionCode` fails with [PackageManager.NameNotFoundException].
 */
internal class VersionCodeErrorLog(
        private val exception: PackageManager.NameNotFoundException
) : () -> String {
    /**
     * A null exception message falls back to a fixed text naming the method.
     */
    override fun invoke() = exception.message ?: "getVersionCode: PackageManager.NameNotFoundException"
}
