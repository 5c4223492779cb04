/*
 * Holds the IapEvent insert and delete statements for helper tasks, and runs two suspending calls
 * through Room's coroutine executor. The existence check reads outside a transaction and can be
 * cancelled; the insert runs inside a transaction.
 */
package dao

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import com.pelririx.android.stats.events.IapEvent
import com.pelririx.android.stats.storage.StatsDatabase
import stats.storage.dao.IapEventDeleteQuery
import stats.storage.dao.IapEventExistsQuery
import stats.storage.dao.IapEventInsertAdapter
import stats.storage.dao.IapEventInsertTask

/**
 * The IapEvent table: the statements the tasks in stats.storage.dao run, and the two calls made
 * from coroutines.
 */
class IapEventDao(@JvmField val database: StatsDatabase) {
    /**
     * Public so the insert task can reach it through this DAO.
     */
    @JvmField val insertAdapter = IapEventInsertAdapter(database)
    @JvmField val deleteQuery = IapEventDeleteQuery(database)

    suspend fun iapEventExists(orderId: String?): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM iapevent WHERE order_id = ? LIMIT 1)", 1)
        // A null id is bound as SQL NULL, and order_id = NULL matches no row.
        if (orderId == null) query.bindNull(1) else query.bindString(1, orderId)
        // Comparing with true makes a null result count as not found too.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), IapEventExistsQuery(this, query)) == true
    }

    suspend fun insertIapEvent(event: IapEvent) {
        // The second argument asks for a transaction, so the insert is committed or dropped as a
        // whole.
        CoroutinesRoom.execute(database, true, IapEventInsertTask(this, event))
    }
}
