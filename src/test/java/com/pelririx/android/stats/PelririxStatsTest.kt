package com.pelririx.android.stats

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.Lifecycle
import app.stats.net.RequestState
import com.pelririx.android.stats.ads.AdFormat
import com.pelririx.android.stats.ads.ApplovinImpressionProvider
import com.pelririx.android.stats.ads.GoogleAdImpressionProvider
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.billing.BillingProvider
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.exceptions.InitException
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import state.SdkState
import statsserver.StatsServer

/** The stats SDK's jobs as the app calls them, through PelririxStats and StatsUtils. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the SDK alone, without the app that starts it
class PelririxStatsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StatsServer()
    private val prefs get() = StatsUtils.prefs(app).prefs

    @Before
    fun setUp() = freshSdk(app, server)

    @After
    fun tearDown() {
        settle()
        server.stop()
    }

    /** Initialises the SDK and waits for its first config exchange to end. */
    private fun initialised(): MutableList<Pair<String, Bundle>> {
        val fired = listen()
        PelririxStats.initialise(app)
        waitUntil { FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED in fired.names() }
        return fired.apply { clear() }
    }

    /** The events the server received, by name. */
    private fun received(name: String) = server.events.filter { it.getString("name") == name }

    /** Waits until the upload that carried the event [name] has ended; returns its params. */
    private fun waitForEvent(name: String): JSONObject {
        waitUntil { received(name).isNotEmpty() && !RequestState.isStatsSending }
        return received(name).single().optJSONObject("optional-params") ?: JSONObject()
    }

    @Test
    fun initialiseStartsConfigRequestSchedulersAndDauObserverOnce() {
        val observers = processLifecycle().observerCount
        PelririxStats.initialise(app)
        assertEquals(SdkState.INITIALISED, PelririxStats.sdkState)
        waitUntil { server.requests.size == 1 }
        assertEquals(observers + 1, processLifecycle().observerCount)
        PelririxStats.initialise(app)
        assertEquals(observers + 1, processLifecycle().observerCount)
        PelririxStats.dispatchEvent(app, InternalEventKey.PRODUCTS, null, false)
        waitUntil { storedEvents(app).size == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        waitForEvent("products")
    }

    @Test
    fun initialiseOutsideTheMainProcessDoesNothing() {
        ShadowApplication.setProcessName(app.packageName + ":remote")
        PelririxStats.initialise(app)
        assertEquals(SdkState.NOT_INITIALISED, PelririxStats.sdkState)
        assertThrows(InitException::class.java) { PelririxStats.dispatchAdViewedEvent("unit") }
        ShadowApplication.setProcessName(app.packageName)
    }

    @Test
    fun foregroundCountsOneDauADay() {
        initialised()
        processLifecycle().currentState = Lifecycle.State.STARTED
        waitUntil { storedEvents(app).size == 1 }
        assertEquals("{\"synthetic\":false}", storedEvents(app).single().optionalParams)
        processLifecycle().currentState = Lifecycle.State.CREATED
        processLifecycle().currentState = Lifecycle.State.STARTED
        Thread.sleep(200)
        assertEquals(1, storedEvents(app).size)
    }

    @Test
    fun missedDaysAreFilledWithSyntheticDaus() {
        RequestState.isStatsSending = true
        prefs.edit().putLong("latest_dau_timestamp", System.currentTimeMillis()).commit()
        StatsUtils.addDausIfMissing(app)
        prefs.edit().putLong("latest_dau_timestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit()
        StatsUtils.addDausIfMissing(app)
        waitUntil { storedEvents(app).size == 4 }
        val daus = storedEvents(app)
        assertEquals(listOf(false, true, true, true), daus.map { JSONObject(it.optionalParams!!).getBoolean("synthetic") })
        assertEquals(TimeUnit.DAYS.toMillis(3), daus[0].time - daus[3].time)
        RequestState.isStatsSending = false
    }

    @Test
    fun adClicksAndViewsAreSentAndCountedWithMilestones() {
        val fired = initialised()
        prefs.edit().putLong("ad_click_count", 4).putLong("ad_view_count", 20).commit()
        PelririxStats.dispatchAdClickedEvent("unit-1")
        assertEquals("unit-1", waitForEvent("ad_clicked").getString("adunit"))
        PelririxStats.dispatchAdViewedEvent("unit-2")
        assertEquals("unit-2", waitForEvent("ad_viewed").getString("adunit"))
        waitUntil { fired.size == 4 }
        assertEquals(setOf("AdClicked", "AdClicked5", "AdViewed", "AdViewed21"), fired.names().toSet())
        assertEquals(5, prefs.getLong("ad_click_count", 0))
    }

    @Test
    fun adImpressionRevenueIsSentWithItsFirebaseEvents() {
        val fired = initialised()
        PelririxStats.dispatchAdImpressionEvent(ApplovinImpressionProvider(0.002, AdFormat.Custom("MREC"), "unit", "exact", "AppLovin"))
        val params = waitForEvent("ad_impression")
        assertEquals("applovin", params.getString("ad_platform"))
        assertEquals("MREC", params.getString("ad_format"))
        assertEquals(0.002, params.getDouble("value"), 0.0)
        assertEquals("USD", params.getString("currency"))
        waitUntil { fired.size == 5 }
        assertEquals(listOf("AdImpression", "AdImpression2", "AdImpression3", "AdImpression4", "AdImpression5"), fired.names())
    }

    @Test
    fun invalidAdImpressionIsSentAsAnError() {
        val fired = initialised()
        PelririxStats.dispatchAdImpressionEvent(GoogleAdImpressionProvider(0, "", AdFormat.Unknown, "unit", 3, "AdMob"))
        assertEquals("precise", waitForEvent("ad_impression_error").getString("precision"))
        assertTrue(fired.isEmpty())
    }

    @Test
    fun billingRevenueEventIsSentAndForwarded() {
        val fired = initialised()
        PelririxStats.dispatchBillingEvent(BillingProvider(BillingAction.Subscription, "sub", "GPA.1", 4.99, "EUR", "DE"))
        val params = waitForEvent("ad_subscription")
        assertEquals("GPA.1", params.getString("order_id"))
        assertEquals("DE", params.getString("gp-country"))
        waitUntil { fired.isNotEmpty() }
        assertEquals(4.99, fired.single { it.first == "InAppSubscription" }.second.getDouble("value"), 0.0)
        PelririxStats.dispatchBillingEvent(BillingProvider(BillingAction.Purchase, "sku", "GPA.2", 0.0, "EUR", "DE"))
        waitForEvent("ad_purchase_error")
        assertEquals(1, fired.size)
    }

    @Test
    fun customRevenueIsCheckedThenSentWithItsFirebaseEvents() {
        val fired = initialised()
        PelririxStats.dispatchCustomRevenueEvent("Level_Up", 1.5, "usd")
        val params = waitForEvent("custom_revenue")
        assertEquals("LEVEL_UP", params.getString("revenue_stream_id"))
        assertEquals("USD", params.getString("currency"))
        waitUntil { fired.size == 2 }
        assertEquals(listOf("CustomRevenueOccurred", "Level_Up"), fired.names())
        assertEquals(1.5, fired[1].second.getDouble("av_revenue"), 0.0)
        for ((key, value, currency) in listOf(Triple("level up", 1.0, "USD"), Triple("L", 1.0, "US"), Triple("L", 1.0, "ABC"), Triple("L", Double.NaN, "USD"))) {
            assertThrows(IllegalArgumentException::class.java) { PelririxStats.dispatchCustomRevenueEvent(key, value, currency) }
        }
    }

    @Test
    fun internalEventIsStoredAndFlushedOnlyWhenAsked() {
        initialised()
        PelririxStats.dispatchEvent(app, InternalEventKey.PURCHASE_CURRENT, mapOf("gp-country" to null, "n" to 1), false)
        waitUntil { storedEvents(app).size == 1 }
        assertEquals(1, JSONObject(storedEvents(app).single().optionalParams!!).getInt("n"))
        PelririxStats.dispatchEvent(app, InternalEventKey.PURCHASE_HISTORY)
        waitForEvent("purchase_history")
        waitUntil { storedEvents(app).isEmpty() }
        assertThrows(IllegalArgumentException::class.java) { PelririxStats.dispatchEvent(null, InternalEventKey.DAU) }
    }

    @Test
    fun reportedPurchaseIsSentAsPurchaseUpdate() {
        initialised()
        prefs.edit().putString("user_billing_country_code", "FR").commit()
        PelririxStats.reportPurchase("{\"orderId\":\"GPA.7\",\"productId\":\"pro\"}")
        val params = waitForEvent("purchase_update")
        assertEquals("GPA.7", params.getJSONObject("purchase-update").getJSONObject("purchase").getString("orderId"))
        assertEquals(0, params.getJSONObject("purchase-update").getJSONArray("details").length())
        assertEquals("FR", params.getString("gp-country"))
        assertThrows(org.json.JSONException::class.java) { PelririxStats.reportPurchase("{") }
    }

    @Test
    fun firebaseEventsQueueUntilListenedToThenRetentionEventsFollow() {
        PelririxStats.sendFirebaseEvent("first")
        PelririxStats.sendFirebaseEvent("second")
        prefs.edit().putLong("installed_timestamp_seconds", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8))
            .putInt("daysSinceAppInstallLastReportedValue", 1).commit()
        val fired = listen()
        assertEquals(listOf("first", "second", "RetentionDay3", "RetentionDay7"), fired.names())
        assertEquals(7, prefs.getInt("daysSinceAppInstallLastReportedValue", 0))
    }

    @Test
    fun attributionIdsReachTheStatsPayload() {
        initialised()
        PelririxStats.setAcId(app, "ac-1")
        PelririxStats.setApId("ap-1")
        PelririxStats.dispatchEvent(app, InternalEventKey.PRODUCTS)
        waitForEvent("products")
        val stats = server.requests.last().first.getJSONObject("stats")
        assertEquals("ac-1", stats.getString("acid"))
        assertEquals("ap-1", stats.getString("apid"))
    }

    @Test
    fun debugLogFileRotatesAtAThousandLines() {
        initialised()
        PelririxStats.enableDebugFileWriting(app, true)
        val log = File(app.filesDir, "stats-log.txt")
        PelririxStats.dispatchAdClickedEvent("")
        waitUntil { log.exists() && log.readLines().size == 2 }
        assertTrue(log.readLines()[1].contains("Ad unit string cannot be null or empty"))
        log.writeText("line-index=1\n" + (1..1000).joinToString("\n") { "old $it" } + "\n")
        PelririxStats.dispatchAdViewedEvent("")
        waitUntil { log.readLines().firstOrNull() == "line-index=2" }
        assertEquals(1001, log.readLines().size)
        assertEquals("old 1000", log.readLines().last())
        assertTrue(log.readLines()[1].contains("Ad unit string"))
        PelririxStats.enableDebugFileWriting(app, false)
    }

    @Test
    fun subscriptionRenewalsAndCancelledPurchasesAreTracked() {
        val fired = listen()
        StatsUtils.processSubEvent(app, "GPA.1..0")
        waitUntil { fired.size == 1 }
        StatsUtils.processSubEvent(app, "GPA.1..4")
        StatsUtils.processSubEvent(app, "GPA.2")
        waitUntil { fired.size == 3 }
        assertEquals(listOf("SubRenewed", "SubRenewed", "SubRenewed5"), fired.names())
        StatsUtils.insertIapEventFromOrderId(app, "GPA.8")
        StatsUtils.insertIapEventFromOrderId(app, "GPA.9")
        waitUntil { runBlocking { StatsUtils.getAllIapEvents(app).size == 2 } }
        StatsUtils.insertIapEventFromOrderId(app, "GPA.9")
        Thread.sleep(200)
        StatsUtils.processCanceledPurchases(app, listOf("GPA.9"), emptyList())
        waitUntil { fired.size == 5 }
        assertEquals(setOf("IapCancelled", "SubCancelled"), fired.names().drop(3).toSet())
        runBlocking {
            assertEquals(listOf("GPA.9"), StatsUtils.getAllIapEvents(app).map { it.orderId })
            assertFalse(StatsUtils.getAllSubEvents(app).any())
        }
    }
}
