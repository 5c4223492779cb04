/*
 * Always logs the SubRenewed Firebase event, then logs a second event for the given key when that
 * key is not null.
 */
package pelririx.stats.internal

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.firebase.FirebaseKey
import kotlinx.coroutines.coroutineScope

internal suspend fun subRenewedEventSender(key: FirebaseKey?) = coroutineScope {
    PelririxStats.sendFirebaseEvent(FirebaseKey.SubRenewed.key)
    key?.let { PelririxStats.sendFirebaseEvent(it.key) }
}
