/*
 * Runs the billing-stats SDK on its own, against a local StatsServer and a FakeBillingClient
 * placed in BillingManager. It checks what the SDK records: events stored in the stats database
 * and the subscription and in-app order ids it keeps. setUp resets the SDK, WorkManager and the
 * static flags that outlive a test, and tearDown drains the looper, clears the upload hold and
 * stops the server. Tests that read events call statsReady first, so uploads stay blocked and the
 * events remain stored. Much of the work is asynchronous, so assertions wait with waitUntil for
 * the expected counts.
 */
package billing

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.stats.net.RequestState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.pelririx.android.billing.PelririxBillingStats
import com.pelririx.android.billing.workers.BillingPollWorker
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.freshSdk
import com.pelririx.android.stats.processLifecycle
import com.pelririx.android.stats.settle
import com.pelririx.android.stats.storedEvents
import com.pelririx.android.stats.waitUntil
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import prefs.LocalPrefs
import setup.ProcessNameUtils
import state.SdkState
import statsserver.StatsServer

/** The billing-stats SDK's jobs: initialise, the periodic poll, collecting purchases, purchase updates. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the SDK alone, without the app that starts it
class BillingStatsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StatsServer()
    /**
     * A subscription offer with a free first week and then 4.99 EUR a month. The purchase-update
     * test expects 4.99 as its value, the recurring price rather than the free phase.
     */
    private val subOffer = """"subscriptionOfferDetails":[{"offerIdToken":"o","basePlanId":"m","offerTags":[],"pricingPhases":[
        {"priceAmountMicros":0,"priceCurrencyCode":"EUR","formattedPrice":"0","billingPeriod":"P1W","recurrenceMode":2,"billingCycleCount":1},
        {"priceAmountMicros":4990000,"priceCurrencyCode":"EUR","formattedPrice":"4.99","billingPeriod":"P1M","recurrenceMode":1}]}]"""
    /**
     * 990000 micros is 0.99, the value expected on the in-app purchase event.
     */
    private val inAppOffer = """"oneTimePurchaseOfferDetails":{"priceAmountMicros":990000,"priceCurrencyCode":"EUR","formattedPrice":"0.99"}"""
    private val products = listOf(product("pro", "subs", subOffer), product("coins", "inapp", inAppOffer))

    @Before
    fun setUp() {
        freshSdk(app, server)
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // These statics live beyond a single test, so each is reset here before the next test
        // initialises the SDK or queries purchases.
        PelririxBillingStats.isInitialized = false
        ProcessNameUtils.store = null
        BillingManager.historyQueried = false
        BillingManager.currentQueried = false
    }

    @After
    fun tearDown() {
        // The looper is drained and the upload hold cleared before the server stops, so the next
        // test starts from a released state.
        shadowOf(Looper.getMainLooper()).idle()
        RequestState.isStatsSending = false
        settle()
        server.stop()
    }

    /** The stats SDK initialised and configured, its uploads held back so the events stay in the database. */
    private fun statsReady() {
        PelririxStats.initialise(app)
        // Waits until the SDK has stored that its first config arrived. Only then is the hold set,
        // so the config exchange itself is not held back.
        waitUntil { StatsUtils.prefs(app).prefs.getBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED, false) }
        RequestState.isStatsSending = true
    }

    private fun eventNames() = storedEvents(app).map { it.name.printableName }

    /**
     * true selects subscription order ids and false in-app ones. runBlocking wraps both reads.
     */
    private fun orderIds(subs: Boolean) = runBlocking {
        if (subs) StatsUtils.getAllSubEvents(app).map { it.orderId } else StatsUtils.getAllIapEvents(app).map { it.orderId }
    }

    /** Play Billing connected, as the fake the test gives. */
    private fun connected(client: FakeBillingClient) = client.also {
        // Both statics are set before any BillingManager call, so initBillingClient and
        // onPurchasesUpdated in the tests talk to the fake.
        BillingManager.localPrefs = LocalPrefs(app)
        BillingManager.billingClient = it
    }

    /**
     * The poll is enqueued as unique work under this name, so single() in the tests also checks
     * that it was enqueued only once.
     */
    private fun pollWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("pelririx_billing_poll").get()

    @Test
    fun initialiseStartsStatsStoreObserverAndPollOnce() {
        // The count is taken before initialising so that the +2 below counts only what initialise
        // adds. Calling it twice must still leave exactly one poll enqueued.
        val observers = processLifecycle().observerCount
        PelririxBillingStats.initialise(app)
        PelririxBillingStats.initialise(app)
        assertEquals(SdkState.INITIALISED, PelririxStats.sdkState)
        assertNotNull(ProcessNameUtils.store)
        assertEquals(observers + 2, processLifecycle().observerCount)
        assertEquals(WorkInfo.State.ENQUEUED, pollWork().single().state)
        // Moving the process to STARTED is expected to bring a billing client into being, as the
        // next line checks.
        processLifecycle().currentState = Lifecycle.State.STARTED
        assertNotNull(BillingManager.billingClient)
    }

    @Test
    fun pollWorkerRecordsThePollAndReconnects() {
        server.billingPollInterval = 4
        // The interval is given to both the server and the SDK's prefs, and the enqueued work must
        // repeat every 4 hours.
        StatsUtils.prefs(app).put("billig_poll_interval", 4)
        PelririxBillingStats.initialise(app)
        assertEquals(TimeUnit.HOURS.toMillis(4), pollWork().single().periodicityInfo!!.repeatIntervalMillis)
        // A nonzero last-fetch time lets the test see the worker reset it to -1.
        StatsUtils.prefs(app).prefs.edit().putLong("last_fetched_purchases", 5L).commit()
        val worker = TestListenableWorkerBuilder.from(app, BillingPollWorker::class.java).build() as BillingPollWorker
        assertTrue(worker.doWork() is androidx.work.ListenableWorker.Result.Success)
        assertEquals(-1L, StatsUtils.prefs(app).prefs.getLong("last_fetched_purchases", 0))
        assertNotNull(BillingManager.billingClient)
    }

    @Test
    fun connectingCollectsHistoryAndCurrentPurchasesThenDropsCancelledOnes() {
        statsReady()
        // Seeds one subscription order and one in-app order that the fake's purchase lists do not
        // include, so both are expected to be gone after the sync.
        runBlocking { StatsUtils.insertSubEvent(app, StatsUtils.makeSubEventFromOrderId("GPA.0..1")) }
        StatsUtils.insertIapEventFromOrderId(app, "GPA.OLD")
        // Insertion is asynchronous, so the test waits for the in-app row before connecting.
        waitUntil { orderIds(false).isNotEmpty() }
        val sub = "GPA.1..2"
        connected(FakeBillingClient(
            history = mapOf("subs" to listOf(PurchaseHistoryRecord(purchaseJson(sub, "pro"), "s")), "inapp" to listOf(PurchaseHistoryRecord(purchaseJson("GPA.5", "coins"), "s"))),
            current = mapOf("subs" to listOf(Purchase(purchaseJson(sub, "pro"), "s")), "inapp" to listOf(Purchase(purchaseJson("GPA.5", "coins"), "s"))),
            products = products,
        ))
        BillingManager.initBillingClient(app, false)
        // Four events, one history and one current per product type, are expected. The
        // subscription order "GPA.1..2" is kept as "GPA.1".
        waitUntil { storedEvents(app).size == 4 && orderIds(true) == listOf("GPA.1") && orderIds(false).isEmpty() }
        assertEquals(listOf("purchase_history", "purchase_current", "purchase_history", "purchase_current").sorted(), eventNames().sorted())
        val current = storedEvents(app).map { JSONObject(it.optionalParams!!) }.filter { it.has("purchase-current") }
        // DE is the country the fake's billing config returns, carried on each current-purchase
        // event.
        assertEquals(listOf("DE", "DE"), current.map { it.getString("gp-country") })
        assertEquals(setOf("pro", "coins"), current.map { it.getJSONObject("purchase-current").getJSONObject("details").getString("productId") }.toSet())
        // The order "GPA.1..2" is expected to yield a renew count of 3.
        assertEquals(3, runBlocking { StatsUtils.getSubEvent(app, "GPA.1")!!.renewCount })
    }

    @Test
    fun purchasesAreFetchedOnlyWhenDue() {
        server.billingPollInterval = 4
        statsReady()
        val client = connected(FakeBillingClient())
        val prefs = StatsUtils.prefs(app).prefs
        // With a 4-hour interval, a fetch 3 hours ago is not due, while 5 and 25 hours ago are. A
        // due run queries history and then current purchases, subs before inapp each time.
        for ((hoursAgo, due) in listOf(3 to false, 5 to true, 25 to true)) {
            prefs.edit().putLong("last_fetched_purchases", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursAgo.toLong())).commit()
            client.queries.clear() // each due poll queries again after the last one's empty pass
            BillingManager.initBillingClient(app, false)
            assertEquals(if (due) listOf("history:subs", "history:inapp", "current:subs", "current:inapp") else emptyList<String>(), client.queries)
        }
    }

    @Test
    fun purchaseUpdateSendsTheUpdateAndTheRevenueAndRecordsTheOrder() {
        statsReady()
        connected(FakeBillingClient(products = products))
        // Calls the purchase-update listener directly, as Play would after a purchase flow, with
        // one subscription and one in-app purchase.
        BillingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(purchaseJson("GPA.3..0", "pro"), "s"), Purchase(purchaseJson("GPA.4", "coins"), "s")))
        waitUntil { storedEvents(app).size == 4 && orderIds(true).isNotEmpty() && orderIds(false).isNotEmpty() }
        val events = storedEvents(app).map { it.name.printableName to JSONObject(it.optionalParams!!) }
        assertEquals(2, events.count { it.first == "purchase_update" })
        val subscription = events.single { it.first == "ad_subscription" }.second
        assertEquals("GPA.3..0", subscription.getString("order_id"))
        // The subscription's value is the 4.99 monthly price from subOffer, not its free first
        // phase.
        assertEquals(4.99, subscription.getDouble("value"), 0.0)
        assertEquals(0.99, events.single { it.first == "ad_purchase" }.second.getDouble("value"), 0.0)
        // "GPA.3..0" is recorded as "GPA.3", the same trimming seen in the history test.
        assertEquals(listOf("GPA.3"), orderIds(true))
        assertEquals(listOf("GPA.4"), orderIds(false))
    }

    @Test
    fun updateOfAProductPlayDoesNotKnowIsReportedAsAnError() {
        statsReady()
        connected(FakeBillingClient())
        BillingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(purchaseJson("GPA.6", "gone"), "s")))
        waitUntil { storedEvents(app).size == 2 && orderIds(false).isNotEmpty() }
        // The update is still stored, with an error event in place of a revenue event.
        assertEquals(setOf("purchase_update", "ad_purchase_error"), eventNames().toSet())
    }
}
