package scheduling

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import java.util.concurrent.TimeUnit

/** Asks the config server again every 24 hours, on the main thread, for as long as the process lives. */
object ConfigRequestScheduler {
    fun schedule(context: Context) = repeatOnMainLooper(TimeUnit.HOURS.toMillis(24)) { StatsUtils.sendConfigRequest(context) }
}
