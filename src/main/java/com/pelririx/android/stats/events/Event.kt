package com.pelririx.android.stats.events

import app.stats.net.EventPayload
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import stats.tracking.EventWithParamsJsonBuilder

/**
 * One stats event, a row of the Event table. A new event has id 0, so the database assigns one.
 */
data class Event(
    val id: Int,
    val name: InternalEventKey,
    val eventId: String?,
    val time: Long,
    val cgid: String?,
    var optionalParams: String?,
) {
    constructor(name: InternalEventKey, eventId: String, time: Long, cgid: String, optionalParams: String? = null) :
        this(0, name, eventId, time, cgid, optionalParams)

    /** The event as it goes into the "events" array of a stats request. */
    fun asJson(): EventPayload = EventPayload().also(EventWithParamsJsonBuilder(this))

    fun getPrettyTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(time))
}
