/*
 * Keeps the SDK's local statistics state: one Room database holding plain events, IAP events and
 * subscription events, a lazily created LocalPrefs wrapper, and the RequestState flags shared with
 * the network layer. Events are built by the make* methods with the cfgGuid from localPrefs,
 * stored by insertEvent or insertEvents, read back in batches by getEvents and removed by
 * deleteEvents. sendConfigRequest and sendStatsRequest check a RequestState flag and network
 * availability before starting work. initRequests clears both flags, schedules both requests and
 * registers the DAU observer. localPrefs must already be set, for example by prefs(), before the
 * make* methods or serverHandshakeComplete run, or they throw.
 */
package com.pelririx.android.stats

import advertising.AdvertiserIdClient
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.CoroutinesRoom
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import com.pelririx.android.stats.ads.AdImpressionProvider
import com.pelririx.android.stats.billing.BillingProvider
import com.pelririx.android.stats.events.Event
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.events.IapEvent
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.events.SubEvent
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import com.pelririx.android.stats.storage.StatsDatabase
import currency.CurrencyCodes
import stats.storage.dao.SubEventExistsQuery
import stats.storage.dao.IapEventDeleteTask
import stats.storage.dao.IapEventListQuery
import stats.storage.dao.SubEventByOrderQuery
import stats.storage.dao.SubEventDeleteTask
import stats.storage.dao.SubEventInsertTask
import stats.storage.dao.SubEventListQuery
import stats.storage.dao.SubEventRenewTask
import http.HttpResponse
import network.ConfigRequestBuilder
import app.stats.net.HttpRequest
import network.NetworkChecker
import app.stats.net.EventPayload
import app.stats.net.RequestState
import org.json.JSONObject
import dao.EventDao
import persistence.LocalPrefs
import scheduling.ConfigRequestScheduler
import scheduling.StatsRequestScheduler
import pelririx.stats.internal.AddDausLog
import pelririx.stats.internal.AdImpressionCoroutine
import pelririx.stats.internal.AdvertiserIdCallback
import pelririx.stats.internal.advertiserIdFetcher
import pelririx.stats.internal.CanceledPurchasesCleaner
import pelririx.stats.internal.CdoPreferenceChangeListener
import pelririx.stats.internal.ConfigRequestLog
import pelririx.stats.internal.ConfigResponseCallback
import pelririx.stats.internal.DispatchedEventMessage
import pelririx.stats.internal.PurchaseUpdateEventSender
import pelririx.stats.internal.ValidClientIdLog
import pelririx.stats.internal.billingEventCoroutine
import pelririx.stats.internal.eventInsertCoroutine
import pelririx.stats.internal.flushEventsCoroutine
import pelririx.stats.internal.iapEventInsertCoroutine
import pelririx.stats.internal.InsertEventCoroutine
import pelririx.stats.internal.InsertEventErrorMessage
import pelririx.stats.internal.insertEventsCoroutine
import pelririx.stats.internal.NoDausMissingLog
import pelririx.stats.internal.NoInternetConfigLog
import pelririx.stats.internal.ProcessNameErrorMessage
import pelririx.stats.internal.RemovedNullKeyParamMessage
import pelririx.stats.internal.SendConfigDeferredMessage
import pelririx.stats.internal.SingleDauLog
import pelririx.stats.internal.StatsRequestBusyMessage
import pelririx.stats.internal.subEventSyncCoroutine
import pelririx.stats.internal.subRenewedEventSender
import pelririx.stats.internal.SyntheticDauLog
import pelririx.stats.internal.VersionCodeErrorLog
import pelririx.stats.internal.VersionNameErrorLog
import stats.tracking.DauStartObserver
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds process-wide state, so the database instance, localPrefs and the CDO listener are shared
 * by every caller in the process.
 */
object StatsUtils {

    const val BILLING_SDK_JSON_KEY = "purchase-update"
    const val BILLING_SDK_COUNTRY_KEY = "gp-country"

    const val PRODUCT_KEYWORD = "details"
    const val PURCHASES_KEYWORD = "purchase"
    const val BILLING_SDK_VERSION_KEY = "billing-sdk"
    val BILLING_SDK_VERSION: String = "1.2.1.201-SNAPSHOT".replace("-SNAPSHOT", "")
    const val TAG = "StatsUtils"
    /**
     * Kept in a field so the listener stays strongly referenced while it is registered, because
     * SharedPreferences holds listeners weakly. A second concurrent getValidCdoClientId call
     * overwrites the field.
     */
    lateinit var cdoSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
    /**
     * Set only inside getDb while dbMutex is held, so it is never read before it is built.
     */
    private lateinit var dbInstance: StatsDatabase
    /**
     * Serialises the first call to getDb, so two coroutines cannot each build their own Room
     * database.
     */
    private val dbMutex = Mutex()

    /**
     * Thrown by the methods that need localPrefs when it has not been set yet.
     */
    private const val MESSAGE_ERROR_INIT_FIRST =
        "Please initialize QuickStats first by calling Quickstats.initialise()"

    /**
     * Does nothing below Android O, whatever enable is.
     */
    fun enableFileWriting(context: Context, enable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatsLogger.enableFileWriting(context, enable)
        }
    }

    fun getAdvertiserId(
        context: Context,
        onCompleteListener: (String?) -> Unit
    ) {
        // The fetch runs on a new IO-scope coroutine, so this call returns at once and the
        // listener is invoked later with the id or null.
        CoroutineScope(Dispatchers.IO).launch { advertiserIdFetcher(context, onCompleteListener) }
    }

    /**
     * Trims both build fields so stray spaces do not end up in the combined string.
     */
    fun getAndroidModelManufacturer(): String {
        return "model=${Build.MODEL.trim()},manufacturer=${Build.MANUFACTURER.trim()}"
    }

    fun getAndroidVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getApplicationId(context: Context): String {
        return context.applicationContext.packageName
    }

    /**
     * Returns a calendar set to midnight of the given date in the default time zone, so that whole
     * days can be compared.
     */
    private fun getCalendarWithoutTime(date: Date): Calendar {
        val calendar: Calendar = GregorianCalendar()
        calendar.time = date
        // HOUR only sets the 12-hour field; HOUR_OF_DAY is also set so the afternoon of a day is
        // cleared to midnight too.
        calendar.set(Calendar.HOUR, 0)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Lists each midnight from the first date's day up to, but not including, the second date's
     * day. Last date yesterday evening and today morning gives one date; same day gives an empty
     * list; a start after the end also gives an empty list.
     */
    private fun getDatesBetween(aDate: Date, anotherDate: Date): List<Date> {
        val dates = ArrayList<Date>()
        val startDate: Calendar = getCalendarWithoutTime(aDate)
        val endDate: Calendar = getCalendarWithoutTime(anotherDate)
        while (startDate.before(endDate)) {
            val result: Date = startDate.time
            dates.add(result)
            startDate.add(Calendar.DATE, 1)
        }
        return dates
    }

    /**
     * Builds the database on first use with the application context, so an Activity passed in is
     * not retained.
     */
    suspend fun getDb(context: Context): StatsDatabase {
        return dbMutex.withLock {
            if (!this::dbInstance.isInitialized) {
                val applicationContext = context.applicationContext
                // The destructive fallback drops stored events, instead of failing, whenever the
                // schema version changes with no migration given.
                dbInstance = Room.databaseBuilder(
                    applicationContext,
                    StatsDatabase::class.java, "quickstats-db"
                ).fallbackToDestructiveMigration().build()
            }
            dbInstance
        }
    }

    /**
     * Set by prefs() on first use; the make* methods and serverHandshakeComplete throw if it is
     * still unset.
     */
    lateinit var localPrefs: LocalPrefs
    /**
     * Reads at most one batch of stored events in table order, with no ordering clause, using a
     * raw cursor on the calling thread instead of a Room coroutine.
     */
    suspend fun getEvents(context: Context): List<Event> {
        val db = getDb(context)
        val prefs = prefs(context)
        // The batch size comes from the "log_batch" preference and defaults to 50, so a send cycle
        // handles at most that many events.
        val batchSize = prefs.prefs.getInt("log_batch", 50)
        val eventDao = db.eventDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM event LIMIT (?)", 1)
        query.bindLong(1, batchSize.toLong())
        // Room rejects this direct query if it is made inside a suspending transaction.
        eventDao.database.assertNotSuspendingTransaction()
        val cursor = query(eventDao.database, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val eventNameIndex = getColumnIndexOrThrow(cursor, "event_name")
            val eventIdIndex = getColumnIndexOrThrow(cursor, "event_id")
            val timeIndex = getColumnIndexOrThrow(cursor, "time")
            val cgidIndex = getColumnIndexOrThrow(cursor, "cgid")
            val optionalParamsIndex = getColumnIndexOrThrow(cursor, "optional_params")
            // Sized from the cursor count so the list does not grow while rows are read.
            val events = ArrayList<Event>(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idIndex)
                // The stored event name text is turned back into an InternalEventKey by the DAO
                // converter.
                val eventName = EventDao.stringToInternalEventKey(cursor.getString(eventNameIndex))
                val eventId = if (cursor.isNull(eventIdIndex)) null else cursor.getString(eventIdIndex)
                val time = cursor.getLong(timeIndex)
                val cgid = if (cursor.isNull(cgidIndex)) null else cursor.getString(cgidIndex)
                val optionalParams =
                    if (cursor.isNull(optionalParamsIndex)) null else cursor.getString(optionalParamsIndex)
                events.add(Event(id, eventName, eventId, time, cgid, optionalParams))
            }
            return events
        } finally {
            // The cursor is closed and the pooled query released even if a column lookup or read
            // throws.
            cursor.close()
            query.release()
        }
    }

    /**
     * Inserts the subscription event only if no row with the same order id exists, so repeated
     * calls for one order keep the first row.
     */
    suspend fun insertSubEvent(context: Context, subEvent: SubEvent) {
        val db = getDb(context)
        val subEventDao = db.subEventDao()
        val orderId = subEvent.orderId
        val query =
            RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM subevent WHERE order_id = ? LIMIT 1)", 1)
        // A null order id is bound as NULL; in SQL "order_id = NULL" never matches, so the
        // existence check is false and the event is inserted.
        if (orderId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, orderId)
        }
        val cancellationSignal = createCancellationSignal()
        val exists = CoroutinesRoom.execute(
            subEventDao.database, false, cancellationSignal, SubEventExistsQuery(subEventDao, query)
        )
        // The result is boxed, so only a true answer skips the insert.
        if (exists == true) return
        CoroutinesRoom.execute(subEventDao.database, true, SubEventInsertTask(subEventDao, subEvent))
    }

    /**
     * Returns every stored subscription event through Room's coroutine executor, which can be
     * cancelled with the calling coroutine.
     */
    suspend fun getAllSubEvents(context: Context): List<SubEvent> {
        val db = getDb(context)
        val subEventDao = db.subEventDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM subevent", 0)
        val cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(
            subEventDao.database, false, cancellationSignal, SubEventListQuery(subEventDao, query)
        ) as List<SubEvent>
    }

    /**
     * Sets the stored renewal value of the row with this order id to newValue inside a Room
     * transaction.
     */
    suspend fun updateSubEvent(context: Context, orderId: String, newValue: Int) {
        val db = getDb(context)
        val subEventDao = db.subEventDao()
        CoroutinesRoom.execute(subEventDao.database, true, SubEventRenewTask(subEventDao, newValue, orderId))
    }

    /**
     * Removes the subscription rows for this order id inside a Room transaction.
     */
    suspend fun deleteSubEvent(context: Context, orderId: String) {
        val db = getDb(context)
        val subEventDao = db.subEventDao()
        CoroutinesRoom.execute(subEventDao.database, true, SubEventDeleteTask(subEventDao, orderId))
    }

    /**
     * Returns the first subscription event with this order id, or null when none exists; a null
     * order id never matches.
     */
    suspend fun getSubEvent(context: Context, orderId: String?): SubEvent? {
        val db = getDb(context)
        val subEventDao = db.subEventDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM subevent WHERE order_id = ? LIMIT 1", 1)
        if (orderId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, orderId)
        }
        val cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(
            subEventDao.database, false, cancellationSignal, SubEventByOrderQuery(subEventDao, query)
        ) as SubEvent?
    }

    /**
     * Compares stored order ids with the ones currently reported and returns, as a pair, the
     * stored IAP and subscription order ids that are no longer reported.
     */
    suspend fun extractCanceledPurchasesOrderIdSets(
        context: Context,
        listIAP: List<String>,
        listSubs: List<String>
    ): Pair<Set<String?>, Set<String>> {
        // Both database reads run on the IO dispatcher, so callers on the main thread do not
        // block.
        return withContext(Dispatchers.IO) {
            // Any stored IAP order id missing from listIAP is canceled. Stored {A, B} with current
            // [A] gives B only. The set also removes duplicate ids.
            Pair(getAllIapEvents(context).map { it.orderId }.toMutableSet()
                .apply { removeAll(listIAP.toSet()) },
            getAllSubEvents(context).map { it.orderId }.toMutableSet()
                .apply { removeAll(listSubs.toSet()) })
        }
    }

    /**
     * Builds and sends the config request; the CDO ids, if given, are handed to the payload
     * builder.
     */
    private fun generateConfigRequest(
        context: Context,
        cdoAccountId: String? = null,
        cdoAppId: String? = null
    ) {
        // Set before anything is sent, so a sendConfigRequest call made meanwhile is deferred.
        RequestState.isConfigSending = true
        // The first-config Firebase event is sent once per install, because the flag is stored
        // before the event is sent.
        if (!localPrefs.prefs.getBoolean(
                FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED,
                false
            )
        ) {
            // commit writes synchronously, so the flag is on disk before the Firebase event goes
            // out.
            localPrefs.prefs.edit()
                .putBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED, true).commit()
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED)
        }

        val newRequest = HttpRequest()
        // A system property can override the config endpoint; without it the built-in address is
        // used.
        newRequest.url = System.getProperty("pelririx.config.url", "https://config-server.example/config")
        val payload = EventPayload()
        // The builder fills the payload; the response and any failure go to
        // ConfigResponseCallback.
        ConfigRequestBuilder(context, cdoAccountId, cdoAppId).invoke(payload)
        newRequest.withPayload(payload).send(ConfigResponseCallback(context))
    }

    /**
     * Marks stats as sending, then flushes stored events on a new IO coroutine, so this returns at
     * once.
     */
    private fun generateStatsRequest(context: Context) {
        RequestState.isStatsSending = true
        CoroutineScope(Dispatchers.IO).launch { flushEventsCoroutine(context) }
    }

    /**
     * Returns every stored IAP event through Room's cancellable coroutine executor.
     */
    suspend fun getAllIapEvents(context: Context): List<IapEvent> {
        val db = getDb(context)
        val iapEventDao = db.iapEventDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM iapevent", 0)
        val cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(
            iapEventDao.database, false, cancellationSignal, IapEventListQuery(iapEventDao, query)
        ) as List<IapEvent>
    }

    /**
     * Builds a DAU event stamped with the given past time instead of the current time, marked
     * synthetic so it can be told apart from a real daily report.
     */
    private fun makeSyntheticDauEvent(oneDayShortInMillis: Long): Event {
        if (!this::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }
        val map = mapOf("synthetic" to true)
        val optionalParams = JSONObject(map).toString()
        return Event(
            InternalEventKey.DAU,
            UUID.randomUUID().toString(),
            oneDayShortInMillis,
            localPrefs.cfgGuid,
            optionalParams
        )
    }

    /**
     * Records today's DAU. If two or more calendar days have passed since the last one, it also
     * backfills one synthetic DAU for each skipped day. The timestamp is updated before the insert
     * is launched, so a second call on the same day finds zero days and adds nothing.
     */
    fun addDausIfMissing(context: Context) {
        // One means the last DAU was yesterday or no DAU was ever recorded; zero means one was
        // already recorded today.
        val timeSinceLastDauInDays = timeSinceLastDauInDays()

        //No need to add a dau if the last reported one is today
        if (timeSinceLastDauInDays < 2) {
            // Zero only logs; one stores a single real DAU.
            when (timeSinceLastDauInDays) {
                1 -> {
                    setDauTimestamp()
                    logd(SingleDauLog)
                    val event = makeEvent(InternalEventKey.DAU, mapOf("synthetic" to false))
                    CoroutineScope(Dispatchers.IO).launch {
                        InsertEventCoroutine(context, event)
                    }
                }

                else -> {
                    logd(NoDausMissingLog)
                }
            }
            return
        }

        //Days were missed: add today's DAU plus a synthetic DAU for each missed day
        setDauTimestamp()
        // From here on the gap is at least two days.
        logd(AddDausLog)
        val dauEvent = makeEvent(InternalEventKey.DAU, mapOf("synthetic" to false))
        val dauList = mutableListOf(dauEvent)
        //Days without a reported DAU
        val nEmptyDays = timeSinceLastDauInDays - 1
        // A gap of 3 gives 2 empty days, so one real and two synthetic events are stored.
        logd(SyntheticDauLog(nEmptyDays))
        for (diff in 1..nEmptyDays) {
            // Each synthetic event lies a whole number of days before the real one: with diff 1
            // and 2 they fall 24 and 48 hours earlier.
            val timeAgo = dauEvent.time - diff.days.inWholeMilliseconds
            dauList.add(makeSyntheticDauEvent(timeAgo))
        }

        // All DAU events of this call are inserted together in one IO coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            insertEventsCoroutine(context, dauList)
        }

    }

    /**
     * The stored time is in milliseconds and is what timeSinceLastDauInDays reads back.
     */
    private fun setDauTimestamp() {
        localPrefs.setLatestDauTimestamp(System.currentTimeMillis())
    }

    /**
     * Counts calendar-day boundaries between the stored DAU time and now.
     */
    private fun timeSinceLastDauInDays(): Int {
        val timestamp = localPrefs.prefs.getLong("latest_dau_timestamp", -1L)

        // No stored timestamp is treated as one day ago, so the very first call records a DAU.
        if (timestamp == -1L) return 1

        val lastKnownDate = Date(timestamp)
        val today = Date(System.currentTimeMillis())
        // The day count comes from the list size; a stored time later than now gives 0.
        return getDatesBetween(lastKnownDate, today).size
    }

    /**
     * Hands scheduling to ConfigRequestScheduler, which decides when a config request runs.
     */
    private fun scheduleConfigRequest(context: Context) {
        ConfigRequestScheduler.schedule(context)
    }

    private fun scheduleStatsRequest(context: Context) {
        StatsRequestScheduler.schedule(context)
    }

    /**
     * Parses the renewal suffix from the order id and syncs the result on an IO coroutine. Blank
     * ids and ids without a suffix are ignored.
     */
    fun processSubEvent(context: Context, orderId: String?) {
        if (orderId.isNullOrBlank()) return
        val subEvent = makeSubEventFromOrderId(orderId)
        // A renewCount of 0 means there was no "..N" suffix, so there is no renewal to record.
        if (subEvent.orderId.isBlank() || subEvent.renewCount == 0) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            subEventSyncCoroutine(context, subEvent)
        }
    }

    /**
     * Passes the currently reported order ids to CanceledPurchasesCleaner on an IO coroutine; this
     * call returns before cleaning ends.
     */
    fun processCanceledPurchases(
        context: Context,
        listOfCurrentIapOrderIds: List<String>,
        listOfCurrentExtractedSubsOrderIds: List<String>
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            CanceledPurchasesCleaner(
                context,
                listOfCurrentIapOrderIds,
                listOfCurrentExtractedSubsOrderIds
            ).clean()
        }
    }

    /**
     * Removes the IAP rows for this order id inside a Room transaction.
     */
    suspend fun deleteIapEvent(context: Context, orderId: String?) {
        val db = getDb(context)
        val iapEventDao = db.iapEventDao()
        CoroutinesRoom.execute(iapEventDao.database, true, IapEventDeleteTask(iapEventDao, orderId))
    }

    /**
     * Returns the first three digits of the network operator string as an int, or 0 when the
     * string is empty. For "310260" this gives 310.
     */
    fun getMcc(context: Context): Int {
        // The telephony service is assumed present; a null service throws here.
        val manager = ContextCompat.getSystemService(context, TelephonyManager::class.java)!!
        val mcc: Int
        val carrier = manager.networkOperator
        mcc = if (!TextUtils.isEmpty(carrier)) {
            carrier.substring(0, 3).toInt()
        } else {
            0
        }
        return mcc
    }

    /**
     * Returns the digits after the first three of the network operator string, or 0 when it is
     * empty. For "310260" this gives 260.
     */
    fun getMnc(context: Context): Int {
        val telephonyManager = ContextCompat.getSystemService(context, TelephonyManager::class.java)!!
        val mnc: Int
        val carrier = telephonyManager.networkOperator
        mnc = if (!TextUtils.isEmpty(carrier)) {
            carrier.substring(3).toInt()
        } else {
            0
        }
        return mnc
    }

    /**
     * Returns the name of the current process, or null if the lookup before Android P fails.
     */
    fun getProcessName(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else try {
            // Below Android P the name is read by reflection from ActivityThread's static
            // currentProcessName method.
            val activityThread =
                Class.forName("android.app.ActivityThread")
            val methodName: String = "currentProcessName"
            val getProcessName: Method = activityThread.getDeclaredMethod(methodName)
            getProcessName.invoke(null) as String
        } catch (e: Exception) {
            loge(e, ProcessNameErrorMessage(e))
            null
        }
    }

    /**
     * Returns the retention events whose day falls between the last reported day and the days
     * since install, and stores the highest such day so each event is returned once.
     */
    fun getRelevantRetentionEvents(context: Context): ArrayList<FirebaseKey> {
        val prefs = prefs(context)
        val currentTimestamp = System.currentTimeMillis()
        // The stored value is a millisecond time from System.currentTimeMillis, whatever the key
        // says.
        var installedTimeStamp =
            prefs.prefs.getLong("installed_timestamp_seconds", 0)
        // With no stored install time, now is taken as the install time, so the first call finds
        // no difference and returns an empty list.
        if (installedTimeStamp <= 0) {
            installedTimeStamp = System.currentTimeMillis()
            prefs.prefs.edit()
                .putLong("installed_timestamp_seconds", installedTimeStamp)
                .apply()
        }
        val timeDifference = currentTimestamp - installedTimeStamp
        val eventsTrackedNow = arrayListOf<FirebaseKey>()

        if (timeDifference > 0) {
            // Converts to whole days, rounding down: 47 hours gives 1 day.
            val dif = TimeUnit.DAYS.convert(timeDifference, TimeUnit.MILLISECONDS)

            val lastDay = prefs.prefs.getInt("daysSinceAppInstallLastReportedValue", 0)
            // Keeps events due after the last reported day and no later than today's day count.
            // With lastDay 1, 7 days since install and trigger days 1, 3, 7 and 14, days 3 and 7
            // are kept.
            val events = FirebaseKey.AdClicked.allAvStatsRetentionEvents.filter { event ->
                lastDay + 1 <= event.triggeredOnDay && event.triggeredOnDay <= dif
            }
            var highestRetention = 0

            // An event is added only when its day is higher than every day kept before it, so a
            // second event on an already kept day is skipped.
            events.forEach { event ->
                if (event.triggeredOnDay > highestRetention) {
                    highestRetention = event.triggeredOnDay
                    eventsTrackedNow.add(event)
                }
            }

            // Stores the new highest day, 7 in the example, so the next call starts from day 8.
            if (highestRetention > lastDay) {
                prefs.prefs.edit()
                    .putInt("daysSinceAppInstallLastReportedValue", highestRetention)
                    .apply()
            }
        }
        return eventsTrackedNow
    }

    /**
     * Returns the same fixed list of five ad impression keys on each call.
     */
    fun getRelevantAdImpressionEvents(): List<FirebaseKey> {
        return listOf(
            FirebaseKey.AdImpression,
            FirebaseKey.AdImpression2,
            FirebaseKey.AdImpression3,
            FirebaseKey.AdImpression4,
            FirebaseKey.AdImpression5
        )
    }

    // Suspends until a client id starting with "b1-" is stored in the CDO preferences
    suspend fun getValidCdoClientId(
        context: Context
    ): String {
        // Resumes at once when a "b1-" id is already stored. Otherwise the coroutine stays
        // suspended until the listener resumes the continuation.
        return suspendCoroutine { continuation ->
            val cdoPrefs =
                context.getSharedPreferences("cdo_prefs_unsec", Context.MODE_PRIVATE)
            // The listener is registered before the current value is read, so a write made between
            // the read and the registration is not missed.
            cdoSharedPreferenceChangeListener = CdoPreferenceChangeListener(cdoPrefs, continuation)
            cdoPrefs.registerOnSharedPreferenceChangeListener(cdoSharedPreferenceChangeListener)
            // A missing value is read as an empty string, which lacks the prefix and keeps the
            // coroutine waiting.
            val cdoId = cdoPrefs.getString("cfgGuid", "") ?: ""
            if (cdoId.startsWith("b1-")) {
                // The listener is removed before resuming, so it cannot resume the same
                // continuation a second time.
                cdoPrefs.unregisterOnSharedPreferenceChangeListener(cdoSharedPreferenceChangeListener)
                continuation.resume(cdoId)
            }
        }
    }

    /**
     * Returns this package's version code, or 0 if the package lookup fails.
     */
    fun getVersionCode(context: Context): Long {
        var versionCode: Long = 0
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // From Android P the long version code, which includes the major part, is used;
            // earlier releases only have the int field.
            versionCode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
        } catch (e: PackageManager.NameNotFoundException) {
            loge(e, VersionCodeErrorLog(e))
        }
        return versionCode
    }

    /**
     * Returns this package's version name, or null when it is unset or the lookup fails.
     */
    fun getVersionName(context: Context): String? {
        var versionName: String? = null
        try {
            val packageManager: PackageManager = context.packageManager
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            loge(e, VersionNameErrorLog(e))
        }
        return versionName
    }

    fun initRequests(context: Context) {
        // Both flags are reset here.
        RequestState.isConfigSending = false
        RequestState.isStatsSending = false
        // The advertiser id fetch reports to AdvertiserIdCallback; the schedules and the DAU
        // observer are set up without waiting for it.
        val instance = AdvertiserIdClient()
        instance.fetch(context, AdvertiserIdCallback(context))
        scheduleConfigRequest(context)
        scheduleStatsRequest(context)
        registerDau(context)

    }

    /**
     * Inserts one event through the DAO on the database's own dispatch, then logs it.
     */
    suspend fun insertEvent(
        context: Context,
        event: Event
    ) {
        val db = getDb(context)
        db.eventDao().insertAll(event)
        logd(InsertEventErrorMessage(event))
        logd(DispatchedEventMessage(event))
    }

    /**
     * Ignores null or blank order ids; otherwise stores the IAP event on an IO coroutine.
     */
    fun insertIapEventFromOrderId(context: Context, orderId: String?) {
        if (!orderId.isNullOrBlank()) {
            CoroutineScope(Dispatchers.IO).launch {
                iapEventInsertCoroutine(context, orderId)
            }
        }
    }

    /**
     * Checks whether or not an order id is in the format of subOrderId..renewCount (e.g. baseOrderId..12)
     * and returns a SubEvent with its base orderId and the renewCount plus one (0 if there is no suffix)
     */
    fun makeSubEventFromOrderId(orderId: String): SubEvent {
        // The base id is greedy, so in "a..1..2" the base is "a..1" and the suffix is 2. A suffix
        // that is not all digits leaves the id unchanged.
        val pattern = "^(.*)\\.\\.(\\d+)\$".toRegex()
        var renewCount = 0
        val matchResult = pattern.find(orderId)
        val baseOrderId: String
        if (matchResult != null) {
            baseOrderId = matchResult.groupValues[1]
            val renewStr = matchResult.groupValues[2]
            // For "abc..4" the base is "abc" and renewCount becomes 5; a plain "abc" stays at 0.
            renewCount = renewStr.toInt()
            renewCount++
        } else {
            baseOrderId = orderId
        }

        return SubEvent(orderId = baseOrderId, renewCount = renewCount)
    }

    /**
     * True only when this app's manifest meta-data holds both CDO id strings; throws if the
     * package itself cannot be found.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun isCdoPResent(context: Context): Boolean {
        val pm = context.packageManager
        val applicationInfo: ApplicationInfo = pm.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        // An app with no meta-data at all counts as not present.
        val metaData = applicationInfo.metaData ?: return false
        val cdoAccountId = metaData.getString("com.calldorado.AccountId")
        val cdoAppId = metaData.getString("com.calldorado.AppId")
        return (cdoAccountId != null) && (cdoAppId != null)
    }

    /**
     * Returns true when the event table has no rows.
     */
    suspend fun isDbEmpty(context: Context): Boolean {
        val db = getDb(context)
        val eventDao = db.eventDao()
        // The query yields 1 when the count is zero and 0 otherwise, which is why a nonzero value
        // means empty.
        val query = RoomSQLiteQuery.acquire("SELECT (SELECT COUNT(*) FROM event) == 0", 0)
        eventDao.database.assertNotSuspendingTransaction()
        val cursor = query(eventDao.database, query, false, null)
        try {
            // An empty cursor, where moveToFirst fails, is reported as not empty.
            return cursor.moveToFirst() && cursor.getInt(0) != 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Checks only the length, not that the characters are letters.
     */
    fun isThreeLetters(text: String): Boolean {
        return text.length == 3
    }

    /**
     * Checks membership in the ISO 4217 code set, which is case-sensitive.
     */
    fun isValidCurrency(text: String): Boolean {
        return CurrencyCodes.iso4217_currency_codes.contains(text)
    }

    fun isValidForm(text: String): Boolean {
        // Requires at least one character, each an ASCII letter, digit, underscore or hyphen; an
        // empty string fails.
        val regex = Regex("^[a-zA-Z0-9_-]+$")
        return text.matches(regex)
    }

    /**
     * Counts UTF-16 chars, so a 255-char limit can hold fewer visible symbols.
     */
    fun isWithin255CharLength(text: String): Boolean {
        return text.length <= 255
    }

    /**
     * Builds a custom revenue event whose optional params name only the revenue stream.
     */
    @Throws(Exception::class)
    fun makeCustomRevenueEvent(eventName: String): Event {
        if (!this::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }

        return Event(
            InternalEventKey.CUSTOM_REVENUE, UUID.randomUUID()
                .toString(), System.currentTimeMillis(), localPrefs.cfgGuid,
            "{\"revenue_stream_id\":\"$eventName\"}"
        )
    }

    /**
     * Same as the one-argument form, with a numeric value and a currency code added to the JSON.
     */
    @Throws(Exception::class)
    fun makeCustomRevenueEvent(eventName: String, value: Double, eventCurrency: String): Event {
        if (!this::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }

        return Event(
            InternalEventKey.CUSTOM_REVENUE, UUID.randomUUID()
                .toString(), System.currentTimeMillis(), localPrefs.cfgGuid,
            "{\"revenue_stream_id\":\"$eventName\", " +
                    "\"value\": $value, " +
                    "\"currency\": \"$eventCurrency\"}"
        )
    }

    /**
     * Stamps a new event with a random UUID, the current time and the stored cfgGuid. A non-null
     * map becomes the JSON optional params.
     */
    fun makeEvent(
        eventName: InternalEventKey,
        map: Map<String, Any?>?
    ): Event {
        if (!this::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }

        // The cfgGuid is read at build time, so an event made before the handshake carries
        // whatever value is stored then.
        val event = Event(eventName, UUID.randomUUID().toString(), System.currentTimeMillis(), localPrefs.cfgGuid)
        // A null map leaves the optional params unset, which differs from an empty map, which
        // yields "{}".
        if (map != null) {
            val cleanMap = removeNullKeyEntriesFromMap(map)
            val mapJson = JSONObject(cleanMap)
            event.optionalParams = mapJson.toString()
        }
        return event
    }

    /**
     * Returns a mutable copy of the map with null-keyed entries removed, logging once per entry
     * removed.
     */
    private fun removeNullKeyEntriesFromMap(map: Map<String, Any?>): Map<String, Any?> {
        val cleanMap = map.toMutableMap()
        val nullKeysSet = ArrayList<String>()
        for (key in cleanMap.keys) {
            if (key == null) {
                nullKeysSet.add(key)
            }
        }
        for (key in nullKeysSet) {
            cleanMap.remove(key)
            loge(RemovedNullKeyParamMessage)
        }
        return cleanMap
    }

    /**
     * Adds one to the stored ad click count and returns it: 4 becomes 5. The read and the write
     * are separate calls.
     */
    fun onAdClicked(context: Context): Long {
        val prefs = prefs(context)
        val count = prefs.prefs.getLong("ad_click_count", 0)
        val newCount = count + 1
        prefs.setAdClickCount(newCount)
        return newCount
    }

    /**
     * Adds one to the stored ad view count and returns the new value.
     */
    fun onAdViewed(context: Context): Long {
        val prefs = prefs(context)
        val count = prefs.prefs.getLong("ad_view_count", 0)
        val newCount = count + 1
        prefs.setAdViewCount(newCount)
        return newCount
    }

    /**
     * Adds one to the stored custom revenue count and returns the new value.
     */
    fun onCustomRevenueOccurred(context: Context): Long {
        val prefs = prefs(context)
        val count = prefs.prefs.getLong("custom_revenue_occurences", 0)
        val newCount = count + 1
        prefs.setCustomRevenueCount(newCount)
        return newCount
    }

    /**
     * Creates the shared LocalPrefs on first call; later calls return that instance whatever
     * context they pass.
     */
    fun prefs(context: Context): LocalPrefs {
        if (!this::localPrefs.isInitialized) {
            localPrefs = LocalPrefs(context)
        }
        return localPrefs
    }

    /**
     * Each call adds one more DauStartObserver to the process lifecycle, so repeated calls add
     * more observers.
     */
    fun registerDau(context: Context) {
        ProcessLifecycleOwner.get()
            .lifecycle.addObserver(
                DauStartObserver(
                    context
                )
            )
    }

    /**
     * Sends the HTTP failure event with the response code and message. When no cfgGuid is stored
     * yet, it also sends the initial-config failure event first.
     */
    fun sendConfigBadResponseFirebaseEvents(response: HttpResponse) {
        // A blank cfgGuid means no config handshake has completed, which is how
        // serverHandshakeComplete decides too.
        if (localPrefs.cfgGuid.isBlank()) {
            PelririxStats.sendFirebaseEvent(
                FirebaseStatBroadcast.EVENT_INITIAL_CONFIG_REQUEST_FAILURE, Bundle().apply {
                    putInt("code", response.code)
                    putString("message", response.message)
                })
        }
        PelririxStats.sendFirebaseEvent(
            FirebaseStatBroadcast.EVENT_HTTP_FAILURE, Bundle().apply {
                putInt("code", response.code)
                putString("message", response.message)
            })
    }

    /**
     * Like the bad-response case, but only the exception message is sent, with no code.
     */
    fun sendConfigOnFaileFirebaseEvents(e: Exception) {
        if (localPrefs.cfgGuid.isBlank()) {
            PelririxStats.sendFirebaseEvent(
                FirebaseStatBroadcast.EVENT_INITIAL_CONFIG_REQUEST_FAILURE, Bundle().apply {
                    putString("message", e.message)
                })
        }
        PelririxStats.sendFirebaseEvent(
            FirebaseStatBroadcast.EVENT_HTTP_FAILURE, Bundle().apply {
                putString("message", e.message)
            })
    }

    fun sendConfigRequest(
        context: Context,
        cdoAccountId: String? = null,
        cdoAppId: String? = null
    ) {

        // One config request at a time: a call made while one is in flight is deferred.
        if (RequestState.isConfigSending) {
            logd(SendConfigDeferredMessage)
            return
        }

        // With no network nothing is sent, and isConfigSending stays false, so a later call can try
        // again.
        if (NetworkChecker.isNetworkAvailable(context)) {
            logd(ConfigRequestLog)
            generateConfigRequest(context, cdoAccountId, cdoAppId)
        } else {
            logd(NoInternetConfigLog)
        }
    }

    /**
     * Inserts the whole list through one DAO call instead of one call per event.
     */
    suspend fun insertEvents(context: Context, eventList: List<Event>) {
        val events = eventList.map { it }.toTypedArray()
        val db = getDb(context)
        db.eventDao().insertAll(*events)
    }

    /**
     * Starts a flush only when none is in flight and the network is up; offline calls do nothing
     * and leave the flag clear.
     */
    fun sendStatsRequest(context: Context) {
        if (RequestState.isStatsSending) {
            logd(StatsRequestBusyMessage)
        } else {
            context.let { con ->
                if (NetworkChecker.isNetworkAvailable(con)) {
                    generateStatsRequest(con)
                }
            }
        }
    }

    /**
     * True once a non-blank cfgGuid is stored; throws if localPrefs has not been set.
     */
    @Throws(Exception::class)
    fun serverHandshakeComplete(): Boolean {
        if (!this::localPrefs.isInitialized) {
            throw Exception(MESSAGE_ERROR_INIT_FIRST)
        }
        return localPrefs.cfgGuid.isNullOrBlank().not()
    }

    /**
     * Deletes stored rows whose event_id matches one of the given events, in one statement run in
     * a transaction.
     */
    suspend fun deleteEvents(context: Context, eventList: List<Event>) {
        val eventIds = eventList.map { it.eventId }
        val db = getDb(context)
        val eventDao = db.eventDao()
        eventDao.database.assertNotSuspendingTransaction()
        val builder = newStringBuilder()
        builder.append("DELETE FROM event WHERE event_id IN (")
        // One placeholder per event: three events give "IN (?,?,?)".
        appendPlaceholders(builder, eventIds.size)
        val sql = builder.append(")").toString()
        val statement = eventDao.database.compileStatement(sql)
        // SQLite bind indexes start at 1, so the first id goes to index 1.
        var index = 1
        for (eventId in eventIds) {
            // A null event id is bound as NULL, which an IN test never matches, so that row stays.
            if (eventId == null) {
                statement.bindNull(index)
            } else {
                statement.bindString(index, eventId)
            }
            index++
        }
        // The transaction is ended in finally, so a failed delete is rolled back instead of left
        // open.
        eventDao.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            eventDao.database.setTransactionSuccessful()
        } finally {
            eventDao.database.endTransaction()
        }
    }

    /**
     * Maps renewal counts 5, 10 and 20 to their Firebase keys; every other count passes null to
     * the sender.
     */
    suspend fun sendSubEventToFirebase(subRenewalCount: Int) {

        val event = when (subRenewalCount) {
            5 -> FirebaseKey.SubRenewed5
            10 -> FirebaseKey.SubRenewed10
            20 -> FirebaseKey.SubRenewed20
            else -> null
        }

        // The sender is called on the main dispatcher.
        withContext(Dispatchers.Main) { subRenewedEventSender(event) }
    }

    /**
     * Waits for the CDO client id, then keeps it as the clid that stats requests carry.
     */
    suspend fun awaitCdoId(context: Context, prefs: LocalPrefs) {
        // Can suspend indefinitely, until a "b1-" id is stored in the CDO preferences.
        val clientId = getValidCdoClientId(context)
        logd(ValidClientIdLog(clientId))
        // The received flag is written after the id, so it is set only once a clid is stored.
        prefs.put("clid", clientId)
        prefs.put("is_cdo_clid_received", true)
    }

    /** Stores the event, then sends the stored events unless flush is false. */
    suspend fun sendEvent(context: Context, event: Event, flush: Boolean? = true) = coroutineScope {
        // The coroutineScope makes this call wait for any child coroutine that
        // eventInsertCoroutine starts.
        eventInsertCoroutine(context, event, flush)
    }

    /**
     * Hands the provider to AdImpressionCoroutine; the context is not passed on.
     */
    suspend fun sendAdImpression(context: Context, provider: AdImpressionProvider) = AdImpressionCoroutine(provider)

    /**
     * Hands the provider to billingEventCoroutine; the context is not passed on.
     */
    suspend fun sendBillingEvent(context: Context, provider: BillingProvider) = billingEventCoroutine(provider)

    /**
     * Wraps the payload in PurchaseUpdateEventSender and sends it.
     */
    suspend fun sendPurchase(context: Context, payload: EventPayload) = PurchaseUpdateEventSender(payload).send()
}
