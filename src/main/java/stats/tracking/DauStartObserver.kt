/*
 * Observes the app lifecycle and, on each start, asks StatsUtils to add DAUs if missing, using the
 * application context. The context is held weakly. A thrown exception is logged and reported as a
 * Firebase event instead of reaching the lifecycle caller.
 */
package stats.tracking

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.loge
import java.lang.ref.WeakReference

internal class DauStartObserver(context: Context) : DefaultLifecycleObserver {
    /**
     * The application context is held weakly rather than an activity, so it can be collected and
     * get() may return null.
     */
    private val contextRef = WeakReference(context.applicationContext)

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        contextRef.get()?.let { safeContext ->
            try {
                StatsUtils.addDausIfMissing(safeContext)
            } catch (e: Exception) {
                loge(e, ExceptionMessage(e))
                PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_DAU_CAUGHT)
            }
        } ?: run {
            // context is gone: nothing is sent
            DauLogAction.noContextCode
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
