package com.pelririx.android.stats

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.stats.net.RequestState
import billing.BillingManager
import com.pelririx.android.stats.events.Event
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import persistence.LocalPrefs
import state.SdkState
import statsserver.StatsServer

/**
 * The SDK keeps its state in process-wide objects, while Robolectric gives every test a new
 * application: this puts the SDK back to a fresh install of [app] (its database made at once, so
 * that work left over from earlier tests lands there too), with the process in the background,
 * and points it at [server].
 */
internal fun freshSdk(app: Context, server: StatsServer) {
    PelririxStats.sdkState = SdkState.NOT_INITIALISED
    PelririxStats.appContext = app
    StatsUtils.localPrefs = LocalPrefs(app)
    StatsUtils::class.java.getDeclaredField("dbInstance").apply { isAccessible = true }.set(null, null)
    runBlocking(Dispatchers.IO) { StatsUtils.getDb(app) }
    PelririxStats::class.java.getDeclaredField("firebaseEventCallback").apply { isAccessible = true }.set(null, null)
    (PelririxStats::class.java.getDeclaredField("earlyFirebaseEventsList").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    RequestState.isConfigSending = false
    BillingManager.billingClient = null
    RequestState.isStatsSending = false
    processLifecycle().currentState = Lifecycle.State.CREATED
    server.pointSettings()
}

internal fun processLifecycle() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

/** Forwards the SDK's Firebase events into the returned list. */
internal fun listen(): MutableList<Pair<String, Bundle>> =
    Collections.synchronizedList(mutableListOf<Pair<String, Bundle>>()).also { fired ->
        PelririxStats.listenToFirebaseEvents { name, bundle -> fired.add(name to bundle) }
    }

internal fun MutableList<Pair<String, Bundle>>.names() = synchronized(this) { map { it.first } }

internal fun storedEvents(context: Context): List<Event> = runBlocking(Dispatchers.IO) { StatsUtils.getEvents(context) }

/** Runs the main looper until [condition] holds: the SDK works on IO threads, HTTP threads and Main. */
internal fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Lets the requests still in flight end before the next test. */
internal fun settle() = waitUntil { !RequestState.isConfigSending && !RequestState.isStatsSending }
