/*
 * WorkManager worker that saves a fetch time of -1L to LocalPrefs, tries to start the billing
 * client, logs any exception, and then resets billing stats. It reports success in every case.
 * When the worker is stopped, it ends the billing client connection if a client exists.
 */
package com.pelririx.android.billing.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge

import prefs.LocalPrefs
import billing.BillingManager
import polling.BillingStatsReset

class BillingPollWorker(
    val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // The result is fixed as success before any work runs, so a caught initBillingClient
        // failure never makes WorkManager retry.
        val result = Result.success()

        logd { "Billing poll worker started" }
        LocalPrefs(context).saveFetchTime(-1L, true)
        try {
            BillingManager.initBillingClient(context, false)
        } catch (e: Exception) {
            loge(e) { "Billing poll failed: ${e.message}" }
        }

        // This runs after a failed init as well, because the exception is caught above.
        BillingStatsReset.reset(context)
        return result
    }

    override fun onStopped() {
        BillingManager.billingClient?.endConnection()
        super.onStopped()
    }
}
