package com.pelririx.android.stats

import android.content.Context
import android.os.Build
import android.os.Bundle

import app.stats.net.EventPayload

import com.pelririx.android.stats.ads.AdImpressionProvider
import com.pelririx.android.stats.ads.CustomImpressionProvider
import com.pelririx.android.stats.billing.BillingProvider
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.exceptions.AdUnitException
import com.pelririx.android.stats.exceptions.InitException
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import state.SdkState

import pelririx.stats.internal.PurchaseJsonBuilder

/**
 * Singleton entry point of the stats SDK. initialise stores the context, runs only in the main
 * process, and either starts requests at once or waits in a coroutine for a CDO id; sdkState moves
 * from NOT_INITIALISED through WAITING_FOR_CDO_ID to INITIALISED. Dispatch methods validate their
 * input, build events through StatsUtils and send them on IO coroutines. Ad-click, ad-view and
 * custom-revenue sends then forward Firebase events, adding milestone keys. Firebase events go to
 * a host callback; until listenToFirebaseEvents sets one, they are queued and flushed by the next
 * sendFirebaseEvent.
 */
object PelririxStats {

    const val TAG = "PelririxStats"
    /**
     * Assigned on every initialise call, even in secondary processes. Methods such as onAdClicked
     * and setApId read it and throw UninitializedPropertyAccessException if initialise was never
     * called.
     */
    lateinit var appContext: Context
    /**
     * Set only by listenToFirebaseEvents. sendFirebaseEvent checks isInitialized on it to choose
     * between calling it and queuing the event.
     */
    private lateinit var firebaseEventCallback: (String, Bundle) -> Unit

    /**
     * Volatile, so the state written by the initialise coroutine is visible to dispatch checks on
     * other threads. The checks reject only NOT_INITIALISED, so dispatches made while waiting for
     * the CDO id are accepted.
     */
    @JvmField
    @Volatile
    var sdkState = SdkState.NOT_INITIALISED

    /**
     * A plain ArrayList that is touched only from processEarlyFirebaseEvents and
     * sendFirebaseEvent, and therefore only under sendFirebaseEvent's lock.
     */
    private var earlyFirebaseEventsList: MutableList<Pair<String, Bundle?>> = ArrayList()

    /**
     * Called when a callback is registered. Each send goes through sendFirebaseEvent, so the first
     * one also flushes any queued early events; if StatsUtils returns no events, the queue waits
     * for the next send.
     */
    private fun dispatchRetentionEventsIfNeeded() {
        StatsUtils.getRelevantRetentionEvents(appContext).forEach { sendFirebaseEvent(it.key) }
    }

    fun onAdClicked() {
        // StatsUtils returns a Long, and AdClicked is always sent. A milestone key is added only
        // on an exact match: a returned 5 sends AdClicked and then AdClicked5, while 6 sends only
        // AdClicked.
        val events = StatsUtils.onAdClicked(appContext)
        val firebaseEvents = mutableListOf<FirebaseKey>()

        firebaseEvents.add(FirebaseKey.AdClicked)
        when (events) {
            5L -> firebaseEvents.add(FirebaseKey.AdClicked5)
            10L -> firebaseEvents.add(FirebaseKey.AdClicked10)
            25L -> firebaseEvents.add(FirebaseKey.AdClicked25)
            50L -> firebaseEvents.add(FirebaseKey.AdClicked50)
        }

        firebaseEvents.forEach { sendFirebaseEvent(it.key) }
    }

    fun onAdViewed() {
        // The same pattern as onAdClicked, with milestones only at exactly 21, 50 and 200.
        val events = StatsUtils.onAdViewed(appContext)
        val firebaseEvents = mutableListOf<FirebaseKey>()

        firebaseEvents.add(FirebaseKey.AdViewed)
        when (events) {
            21L -> firebaseEvents.add(FirebaseKey.AdViewed21)
            50L -> firebaseEvents.add(FirebaseKey.AdViewed50)
            200L -> firebaseEvents.add(FirebaseKey.AdViewed200)
        }

        firebaseEvents.forEach { sendFirebaseEvent(it.key) }
    }

    fun onCustomRevenueOccurred(eventName: String?, value: Double? = 0.0, currency: String? = "") {
        // The same milestone pattern as above, at 5, 10, 20 and 50, followed by a send of the
        // caller's own event name.
        val events = StatsUtils.onCustomRevenueOccurred(appContext)
        val firebaseEvents = mutableListOf<FirebaseKey>()

        firebaseEvents.add(FirebaseKey.CustomRevenueOccurred)
        when (events) {
            5L -> firebaseEvents.add(FirebaseKey.CustomRevenueOccurred5)
            10L -> firebaseEvents.add(FirebaseKey.CustomRevenueOccurred10)
            20L -> firebaseEvents.add(FirebaseKey.CustomRevenueOccurred20)
            50L -> firebaseEvents.add(FirebaseKey.CustomRevenueOccurred50)
        }

        firebaseEvents.forEach { sendFirebaseEvent(it.key) }


        // With the defaults, as in the deprecated single-argument path, value is 0.0, so eventName
        // goes out with an empty bundle and no revenue parameters.
        if (value == null || value == 0.0 || currency.isNullOrEmpty()) {
            sendFirebaseEvent(eventName)
            return
        }
        val bundle = Bundle()
        // The same value and currency are stored under both value/currency and
        // av_revenue/av_currency.
        bundle.putDouble("value", value)
        bundle.putString("currency", currency)
        bundle.putDouble("av_revenue", value)
        bundle.putString("av_currency", currency)
        sendFirebaseEvent(eventName, bundle)
    }

    /**
     * Replays queued events in insertion order, substituting an empty Bundle for a null one, then
     * clears the queue. It reads firebaseEventCallback directly, so it must only run once the
     * callback is set, as sendFirebaseEvent ensures.
     */
    private fun processEarlyFirebaseEvents() {
        if (earlyFirebaseEventsList.isEmpty()) {
            return
        }

        for (event in earlyFirebaseEventsList) {
            val bundle = event.second ?: Bundle()
            firebaseEventCallback(event.first, bundle)

            if (bundle.isEmpty) {
                logd { "Early Firebase event sent: ${event.first}" }
            } else {
                logd { "Early Firebase event sent: ${event.first}, params: $bundle" }
            }
        }

        earlyFirebaseEventsList.clear()
    }

    /**
     *  Sends an event representing the Ad being Clicked by the user
     */
    fun dispatchAdClickedEvent(adUnit: String?) {
        if (sdkState == SdkState.NOT_INITIALISED) {
            throw InitException("Please call initialise() before calling dispatchAdClickedEvent()")
        }

        // A null or empty ad unit is only logged, not rejected; the event is still built and sent
        // with that value under "adunit".
        if (adUnit.isNullOrEmpty()) {
            try {
                throw AdUnitException("Ad unit string cannot be null or empty")
            } catch (e: AdUnitException) {
                loge(e) { "Ad clicked event: ${e.message}" }
            }
        }
        val eventKey = InternalEventKey.AD_CLICKED
        val map = mapOf("adunit" to adUnit)

        val event = StatsUtils.makeEvent(eventKey, map)

        // A new unscoped CoroutineScope is made for each call. sendEvent and onAdClicked run in
        // order on an IO thread, so the host's Firebase callback is invoked off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendEvent(appContext, event)
            onAdClicked()
        }
    }

    fun dispatchAdImpressionEvent(provider: AdImpressionProvider?) {
        // Unlike the ad click and ad view dispatches, this has no sdkState check; it rejects only
        // a null provider.
        if (provider == null) {
            throw IllegalArgumentException("Ad Impression Provider is null")
        }

        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendAdImpression(appContext, provider)
        }
    }

    /**
     *  Sends an event representing the Ad being Viewed by the user
     */
    fun dispatchAdViewedEvent(adUnit: String?) {
        if (sdkState == SdkState.NOT_INITIALISED) {
            throw InitException("Please call initialise() before calling dispatchAdViewedEvent()")
        }

        if (adUnit.isNullOrEmpty()) {
            try {
                throw AdUnitException("Ad unit string cannot be null or empty")
            } catch (e: AdUnitException) {
                loge(e) { "Ad viewed event: ${e.message}" }
            }
        }
        val eventKey = InternalEventKey.AD_VIEWED
        val map = mapOf("adunit" to adUnit)

        val event = StatsUtils.makeEvent(eventKey, map)

        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendEvent(appContext, event)
            onAdViewed()
        }
    }

    fun dispatchBillingEvent(billingProvider: BillingProvider?) {
        // There is no sdkState check here either. appContext must still be set, or the coroutine
        // fails when it reads it.
        if (billingProvider == null) {
            throw IllegalArgumentException("Billing Provider is null")
        }

        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendBillingEvent(appContext, billingProvider)
        }
    }

    /**
     *  Sends an event based on the String parameter provided by the user
     *
     *  The String passed in should have only:
     *  Uppercase letters,
     *  Digits
     *  And underscores as the separator.
     *
     *  Otherwise, the event will not be logged!
     *
     *  Examples of approved events:
     *  First_Session_Started
     *  Level_Ended
     *  iAP_Prompted
     */
    @Deprecated("Please use the new dispatchCustomRevenueEvent(String, Double, String) method")
    fun dispatchCustomRevenueEvent(key: String?) {
        // Checks run in this order: state, null, form, length. The first one that fails throws on
        // the caller's thread before anything is sent.
        if (sdkState == SdkState.NOT_INITIALISED) {
            throw InitException("Please call initialise() before calling dispatchEvent()")
        }

        if (key == null) {
            throw IllegalArgumentException("EventName is null")
        }

        if (!StatsUtils.isValidForm(key)) {
            throw IllegalArgumentException("Event name should contain only uppercase letters (A-Z), digits (0-9), and underscores (_)")
        }

        if (!StatsUtils.isWithin255CharLength(key)) {
            throw IllegalArgumentException("Event name should not be longer then 256 chars")
        }

        // Only the built event uses the uppercased key. onCustomRevenueOccurred below receives the
        // original key, so the Firebase event keeps the caller's casing.
        val eventKey = key.uppercase()

        val event = StatsUtils.makeCustomRevenueEvent(eventKey)

        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendEvent(appContext, event)
            onCustomRevenueOccurred(key)
        }
    }

    /**
     *  Internal method for dispatching pre-built events
     *
     *  Users of the SDK should not use this method
     */
    fun dispatchEvent(context: Context?, eventKey: InternalEventKey?, map: Map<String, Any?>? = null, withFirebase: Boolean? = true) {
        // Unlike the other dispatches, this validates its arguments before sdkState. It sends with
        // the passed context rather than appContext and forwards withFirebase unchanged.
        if (context == null) {
            throw IllegalArgumentException("Context is null")
        }

        if (eventKey == null) {
            throw IllegalArgumentException("EventName is null")
        }

        if (sdkState == SdkState.NOT_INITIALISED) {
            throw InitException("Please call initialise() before calling dispatchEvent()")
        }

        val event = StatsUtils.makeEvent(eventKey, map)

        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendEvent(context, event, withFirebase)
        }
    }

    fun enableDebugFileWriting(context: Context?, isDebug: Boolean?) {
        if (context == null) { return }
        // Below API 26 this does nothing, and a null isDebug is treated as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatsUtils.enableFileWriting(context, isDebug ?: true)
        }
    }

    fun isDebug(): Boolean {
        return StatsLogger.isDebugEnabled
    }

    /**
     *  Initializes the SDK
     *
     *  @param context Preferably Application Context
     */
    @Synchronized
    fun initialise(context: Context?) {
        // Check the context
        if (context == null) {
            throw IllegalArgumentException("Context is null")
        }
        // Assigned before the process and duplicate checks, so a repeated call replaces appContext
        // even though initialisation is skipped. The context is stored as passed, not as its
        // applicationContext.
        appContext = context


        // Check that we are in the main process
        if (StatsUtils.getProcessName() != StatsUtils.getApplicationId(context)) {
            logd { "Not the main process, PelririxStats will not be initialised" }
            return
        }


        // Check if the SDK has already been initialised
        if (sdkState != SdkState.NOT_INITIALISED) {
            return
        }

        // Check if CDO Id should be obtained
        val prefs = StatsUtils.prefs(context)
        // The wait path is taken only when a CDO is present and the is_cdo_clid_received flag is
        // false; a missing flag counts as false.
        if (StatsUtils.isCdoPResent(context) && !prefs.prefs.getBoolean("is_cdo_clid_received", false)) {
            logd { "CDO is present, waiting for the CDO id" }
            sdkState = SdkState.WAITING_FOR_CDO_ID
            // initialise returns right away in WAITING_FOR_CDO_ID. INITIALISED is set only after
            // awaitCdoId returns and requests start, and the @Synchronized lock does not cover
            // this coroutine body.
            CoroutineScope(Dispatchers.Main).launch {
                StatsUtils.awaitCdoId(context, prefs)
                StatsUtils.initRequests(context)
                sdkState = SdkState.INITIALISED
            }
            return
        }


        logd { "Initialising requests" }
        StatsUtils.initRequests(context)
        sdkState = SdkState.INITIALISED
    }

    /**
     *  Subscribes [callback] to the Firebase Events that this SDK forwards
     *
     *  This method should be called in order to receive the Firebase Events
     *
     *  @param callback: ((String, Bundle) -> Unit)?
     */
    fun listenToFirebaseEvents(callback: ((String, Bundle) -> Unit)?) {
        if (callback == null) {
            throw IllegalArgumentException("Firebase Event Callback is null")
        }

        // A later call replaces the earlier callback.
        firebaseEventCallback = callback
        dispatchRetentionEventsIfNeeded()
    }

    fun reportPurchase(originalJson: String?) {
        if (sdkState == SdkState.NOT_INITIALISED) {
            throw InitException("Please call initialise() before calling dispatchAdClickedEvent()")
        }

        if (originalJson.isNullOrBlank()) {
            throw IllegalArgumentException("The originalJson should not be null or blank")
        }

        // Parsing happens on the caller's thread, so malformed JSON throws JSONException here,
        // before anything is sent.
        val pObject = JSONObject(originalJson)
        // The builder is typed as a function on EventPayload. Invoking it with a fresh payload
        // fills that payload from pObject.
        val init: (EventPayload) -> Unit = PurchaseJsonBuilder(pObject)

        //Building payload: (pObject in, payload out)
        val payload = EventPayload()
        init(payload)

        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendPurchase(appContext, payload)
        }
    }

    /**
     *  Sends a FirebaseEvent representing the String you pass to it
     */
    @Synchronized
    fun sendFirebaseEvent(name: String?, bundle: Bundle? = Bundle()) {
        // The default is an empty Bundle, so this reassignment only matters when a caller passes
        // null explicitly.
        var bundle = bundle
        if (bundle == null) {
            bundle = Bundle()
        }

        if (name == null) {
            throw IllegalArgumentException("Event Name is null")
        }

        // Queued events are flushed before this one, so the callback sees events in the order they
        // were sent.
        if (::firebaseEventCallback.isInitialized) {
            processEarlyFirebaseEvents()

            firebaseEventCallback(name, bundle)

            // Log the Event
            if (bundle.isEmpty) {
                logd { "Firebase event sent: $name" }
            } else {
                logd { "Firebase event sent: $name, params: $bundle" }
            }
        } else {
            // The bundle is queued by reference, so later changes to it by the caller show up when
            // it is replayed.
            earlyFirebaseEventsList.add(Pair(name, bundle))
        }
    }

    fun setAcId(context: Context, acid: String?) {
        StatsUtils.prefs(context).setAcId(acid)
    }

    /**
     * Unlike setAcId, this uses appContext, so initialise must have run first.
     */
    fun setApId(apid: String?) {
        StatsUtils.prefs(appContext).setApId(apid)
    }

    /**
     * A two-argument call resolves to the overload below, because Kotlin prefers the candidate
     * that needs no default arguments. A null adUnit becomes an empty string.
     */
    fun dispatchAdImpressionEvent(value: Double?, currency: String?, adUnit: String?= "") {
        if (value == null) { throw IllegalArgumentException("Value argument is null") }

        if (currency == null) { throw IllegalArgumentException("Currency argument is null") }

        val provider = CustomImpressionProvider(value, currency, adUnitName = adUnit ?: "")
        dispatchAdImpressionEvent(provider)
    }

    fun dispatchAdImpressionEvent(value: Double?, currency: String?) {
        if (value == null) { throw IllegalArgumentException("Value argument is null") }

        if (currency == null) { throw IllegalArgumentException("Currency argument is null") }

        // The provider is built without an ad unit name, so CustomImpressionProvider's own default
        // applies.
        val provider = CustomImpressionProvider(value, currency)
        dispatchAdImpressionEvent(provider)
    }

    /**
     *  Sends an event based on the String parameter provided by the user
     *
     *  The String passed in should have only:
     *  Uppercase letters,
     *  Digits
     *  And underscores as the separator.
     *
     *  Otherwise, the event will not be logged!
     *
     *  Examples of approved events:
     *  First_Session_Started
     *  Level_Ended
     *  iAP_Prompted
     */
    fun dispatchCustomRevenueEvent(key: String?, value: Double?, currency: String?) {
        // Checks run in this order: state, name blank, form, length, currency blank, three
        // letters, known currency, value. Any non-NaN Double passes, including 0.0.
        if (sdkState == SdkState.NOT_INITIALISED) {
            throw InitException("Please call initialise() before calling dispatchEvent()")
        }

        if (key.isNullOrBlank()) {
            throw IllegalArgumentException("Event name should not be null or blank")
        }

        if (!StatsUtils.isValidForm(key)) {
            throw IllegalArgumentException("Event name should contain only uppercase letters (A-Z), digits (0-9), and underscores (_)")
        }

        if (!StatsUtils.isWithin255CharLength(key)) {
            throw IllegalArgumentException("Event name should not be longer then 256 chars")
        }

        if (currency.isNullOrBlank()) {
            throw IllegalArgumentException("Event currency should is null or blank")
        }

        if (!StatsUtils.isThreeLetters(currency)) {
            throw IllegalArgumentException("Event currency should be 3 letters!")
        }

        if (!StatsUtils.isValidCurrency(currency)) {
            throw IllegalArgumentException("Unknown currency, please use a valid currency!")
        }

        if (value == null || value.isNaN()) {
            throw IllegalArgumentException("Event value is null or not a number")
        }

        // Both values are uppercased only for the built event; the Firebase send below receives
        // the caller's original key and currency.
        val eventName = key.uppercase()
        val eventCurrency = currency.uppercase()

        val event = StatsUtils.makeCustomRevenueEvent(eventName, value, eventCurrency)

        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.sendEvent(appContext, event)
            // A value of 0.0 passes validation but makes onCustomRevenueOccurred send the key
            // without revenue parameters.
            onCustomRevenueOccurred(key, value, currency)
        }
    }
}
