package com.pelririx.android.billing

import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd

import prefs.LocalPrefs
import polling.BillingStatsReset
import setup.BillingLifecycleObserver
import setup.ProcessNameUtils

object PelririxBillingStats {

    const val TAG = "Billing"

    @Volatile
    var isInitialized = false

    /**
     * Synchronized together with the volatile flag, so concurrent calls register the lifecycle
     * observer only once.
     */
    @Synchronized
    fun initialise(context: Context?) {
        // Check for null context
        if (context == null) {
            throw IllegalArgumentException("Context is null")
        }


        // Check for Main Process
        if (StatsUtils.getProcessName() != context.applicationContext.packageName) {
            logd { "Not the main process, billing stats will not be initialised" }
            return
        }

        // Check if already initialised
        if (isInitialized) {
            return
        }


        // Initialise PelririxStats if not already
        PelririxStats.initialise(context)


        // Create the shared billing store once
        if (ProcessNameUtils.store == null) {
            // The store is shared through ProcessNameUtils and is created only when none exists
            // yet.
            ProcessNameUtils.store = LocalPrefs(context)
        }

        // Add the Lifecycle Observer to AppProcess
        ProcessLifecycleOwner.get().lifecycle.addObserver(BillingLifecycleObserver(context))

        BillingStatsReset.reset(context)


        // Set Instance as initialised
        isInitialized = true
    }
}
