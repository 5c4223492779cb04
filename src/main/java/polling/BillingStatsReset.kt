/*
 * Registers the periodic billing poll with WorkManager under one unique name, reading the interval
 * from the stats preferences each time it is called.
 */
package polling

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.pelririx.android.billing.workers.BillingPollWorker
import com.pelririx.android.stats.StatsUtils
import java.util.concurrent.TimeUnit

/** Schedules the billing poll: BillingPollWorker every billig_poll_interval hours (8 unless the config server says otherwise). */
object BillingStatsReset {
    fun reset(context: Context) {
        // Read as an Int and widened, because the builder takes a long.
        val hours = StatsUtils.prefs(context).prefs.getInt("billig_poll_interval", 8).toLong()
        // UPDATE keeps the existing job but applies the new interval, so calling this again
        // reschedules rather than adding a second poll.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "pelririx_billing_poll",
            ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequest.Builder(BillingPollWorker::class.java, hours, TimeUnit.HOURS).build(),
        )
    }
}
