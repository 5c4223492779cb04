package scheduling

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.pelririx.android.stats.StatsUtils
import java.util.concurrent.TimeUnit

/** Sends the stored events every 15 minutes, on the main thread, for as long as the process lives. */
object StatsRequestScheduler {
    fun schedule(context: Context) = repeatOnMainLooper(TimeUnit.MINUTES.toMillis(15)) { StatsUtils.sendStatsRequest(context) }
}

internal fun repeatOnMainLooper(intervalMillis: Long, action: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    handler.postDelayed(object : Runnable {
        override fun run() {
            action()
            handler.postDelayed(this, intervalMillis)
        }
    }, intervalMillis)
}
