/*
 * Turns a failed version-name lookup into a log message.
 */
package pelririx.stats.internal

import android.content.pm.PackageManager

/**
 * Logged when `getVersionName` fails with [PackageManager.NameNotFoundException].
 */
internal class VersionNameErrorLog(
        private val exception: PackageManager.NameNotFoundException
) : () -> String {
    /**
     * A null exception message falls back to a fixed text naming the method.
     */
    override fun invoke() = exception.message ?: "getVersionName: PackageManager.NameNotFoundException"
}
