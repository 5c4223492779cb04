/*
 * Wraps each insertAll batch in one transaction on the shared database, so an insert that throws
 * leaves none of that batch written. The companion turns a stored key name back into its enum
 * constant.
 */
package dao

import com.pelririx.android.stats.events.Event
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.storage.StatsDatabase
import stats.storage.dao.EventInsertAdapter

/**
 * Writes events to the Event table; StatsUtils reads and deletes them through [database].
 */
class EventDao(@JvmField val database: StatsDatabase) {
    /**
     * Built once per DAO and reused for every insert; it holds this DAO and the database it writes
     * to.
     */
    private val insertAdapter = EventInsertAdapter(this, database)

    fun insertAll(vararg events: Event) {
        database.beginTransaction()
        try {
            events.forEach { insertAdapter.insert(it) }
            database.setTransactionSuccessful()
        } finally {
            // Runs even when an insert throws; without the success mark set, ending the
            // transaction rolls the whole batch back.
            database.endTransaction()
        }
    }

    companion object {
        /**
         * Static so Java code can call it without an instance; a name with no matching constant
         * makes valueOf throw IllegalArgumentException.
         */
        @JvmStatic
        fun stringToInternalEventKey(value: String) = InternalEventKey.valueOf(value)
    }
}
