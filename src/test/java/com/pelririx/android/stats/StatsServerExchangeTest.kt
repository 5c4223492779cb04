/*
 * Robolectric tests that drive StatsUtils' config fetch and stats upload against a local
 * StatsServer, then check the requests it recorded, the prefs written, the events left in the
 * database and the Firebase events caught by listen(). setUp rebuilds the process-wide SDK state
 * before each test. fetchConfig and upload start a request and block, running the main looper,
 * until its RequestState flag clears. tearDown waits for both flags, so a test that sets a flag by
 * hand must clear it, or settle fails with "timed out" after 10 s.
 */
package com.pelririx.android.stats

import android.app.Application
import app.stats.net.RequestState
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.events.InternalEventKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import statsserver.StatsServer

/** The config fetch and the stats upload against the replacement server, with their error paths. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the SDK alone, without the app that starts it
class StatsServerExchangeTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StatsServer()
    private val prefs get() = StatsUtils.prefs(app).prefs
    /**
     * A synchronized list filled from the SDK's threads, replaced in each setUp.
     */
    private lateinit var fired: MutableList<Pair<String, android.os.Bundle>>

    @Before
    fun setUp() {
        freshSdk(app, server)
        // Comes after freshSdk, which nulls the SDK's Firebase callback field.
        fired = listen()
    }

    @After
    fun tearDown() {
        // Lets any request still in flight end before its server is stopped.
        settle()
        server.stop()
    }

    private fun fetchConfig() {
        StatsUtils.sendConfigRequest(app)
        waitUntil { !RequestState.isConfigSending }
    }

    /**
     * Blocks until the insert ends, so the events exist before any upload; each event carries n
     * equal to its index, so storeEvents(3) gives n = 0, 1, 2.
     */
    private fun storeEvents(count: Int) = runBlocking(Dispatchers.IO) {
        StatsUtils.insertEvents(app, List(count) { StatsUtils.makeEvent(InternalEventKey.DAU, mapOf("n" to it)) })
    }

    private fun upload() {
        StatsUtils.sendStatsRequest(app)
        waitUntil { !RequestState.isStatsSending }
    }

    @Test
    fun configFetchStoresEveryConfigParam() {
        server.logBatch = 20
        fetchConfig()
        assertEquals(1, server.requests.size)
        val guid = StatsUtils.prefs(app).cfgGuid
        assertTrue(guid.isNotEmpty())
        assertEquals(20, prefs.getInt("log_batch", 0))
        assertEquals(8, prefs.getInt("billig_poll_interval", 0))
        // The events may arrive after the sending flag clears, so the test waits for them.
        waitUntil { fired.size == 2 }
        assertEquals(listOf(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED, FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED), fired.names())
        // The second fetch sends the stored guid back as command.config.cgid and fires no new
        // "first" event, so the count stays 2.
        fetchConfig()
        assertEquals(guid, server.requests[1].first.getJSONObject("command").getJSONObject("config").getString("cgid"))
        assertEquals(2, fired.size)
    }

    @Test
    fun configFailuresTakeTheirOwnPathsAndReleaseTheRequest() {
        // A well-formed answer with return value 3 is kept under last_ret_value_config and
        // reported as a parsing failure with code 3.
        server.ret = 3
        fetchConfig()
        assertEquals(3, prefs.getInt("last_ret_value_config", 0))
        assertEquals(3, fired.single { it.first == FirebaseStatBroadcast.EVENT_FAILED_PARSING }.second.getInt("code"))
        // A 200 answer with an empty command is also a parsing failure; last picks it over the
        // earlier one.
        server.failWith(200, "{\"command\":{}}")
        fetchConfig()
        assertEquals("not a valid config response", fired.last { it.first == FirebaseStatBroadcast.EVENT_FAILED_PARSING }.second.getString("message"))
        server.failWith(500, "{\"error\":1}")
        fetchConfig()
        assertEquals(500, fired.single { it.first == FirebaseStatBroadcast.EVENT_INITIAL_CONFIG_REQUEST_FAILURE }.second.getInt("code"))
        assertEquals(500, fired.single { it.first == FirebaseStatBroadcast.EVENT_HTTP_FAILURE }.second.getInt("code"))
        // None of the answers so far stored a guid.
        assertEquals("", StatsUtils.prefs(app).cfgGuid)
        // A 3xx answer counts as an HTTP failure too, and each of these paths still clears the
        // flag, or fetchConfig would time out.
        server.failWith(300, "<html></html>")
        fetchConfig()
        assertEquals(300, fired.last { it.first == FirebaseStatBroadcast.EVENT_HTTP_FAILURE }.second.getInt("code"))
    }

    @Test
    fun configRequestWaitsForTheOneInFlight() {
        RequestState.isConfigSending = true
        StatsUtils.sendConfigRequest(app)
        // Nothing may reach the server in 200 ms while the flag is held.
        Thread.sleep(200)
        assertTrue(server.requests.isEmpty())
        // Released here, or tearDown's settle would time out.
        RequestState.isConfigSending = false
    }

    @Test
    fun statsUploadSendsOneGzippedBatchAndDeletesExactlyTheSentEvents() {
        // commit writes at once, so a batch size of 2 is in place before the upload; with 3
        // events, one request carries the first 2 and the third stays.
        prefs.edit().putInt("log_batch", 2).commit()
        storeEvents(3)
        val batch = storedEvents(app).take(2).map { it.eventId }
        upload()
        // single proves no second request follows for the event left over.
        val (body, headers) = server.requests.single()
        assertEquals("gzip", headers["content-encoding"])
        assertEquals("stats-apk-1.2.1.201", headers["pelririx-stats-version"])
        assertEquals(app.packageName, body.getJSONObject("stats").getString("package"))
        assertEquals("1.0", body.getJSONObject("stats").getString("app-version"))
        assertEquals(1, body.getJSONObject("stats").getInt("app-version-code"))
        assertEquals(batch, server.events.map { it.getString("id") })
        assertEquals("dau", server.events[0].getString("name"))
        // The second event of the batch has index 1, so its n is 1.
        assertEquals(1, server.events[1].getJSONObject("optional-params").getInt("n"))
        waitUntil { storedEvents(app).size == 1 } // the delete runs after the flag is released
        assertFalse(storedEvents(app).any { it.eventId in batch })
    }

    @Test
    fun statsUploadKeepsTheEventsOnAnyOtherAnswer() {
        storeEvents(2)
        // Return value 5 is kept under last_ret_value_stats; single shows it fired the only event
        // so far.
        server.ret = 5
        upload()
        assertEquals(5, prefs.getInt("last_ret_value_stats", 0))
        assertEquals(5, fired.single().second.getInt("code"))
        server.failWith(500, "{\"error\":1}")
        upload()
        assertEquals(FirebaseStatBroadcast.EVENT_HTTP_FAILURE, fired.last().first)
        server.failWith(503)
        upload()
        assertEquals(503, fired.last().second.getInt("code"))
        server.failWith(200, "{}")
        upload()
        assertEquals("stats", fired.last().second.getString("type"))
        server.failWith(200, "not json")
        upload()
        server.failWith(300, "<html></html>")
        upload()
        assertEquals(300, fired.last().second.getInt("code"))
        // After six failed answers both events remain and the server accepted none.
        assertEquals(2, storedEvents(app).size)
        assertTrue(server.events.isEmpty())
    }

    @Test
    fun statsUploadWaitsForTheOneInFlight() {
        storeEvents(1)
        RequestState.isStatsSending = true
        StatsUtils.sendStatsRequest(app)
        Thread.sleep(200)
        assertTrue(server.requests.isEmpty())
        // Once the flag is released, a new upload sends the one stored event.
        RequestState.isStatsSending = false
        upload()
        assertEquals(1, server.events.size)
    }
}
