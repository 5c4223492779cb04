package dao

import com.pelririx.android.stats.storage.StatsDatabase
import stats.storage.dao.SubEventDeleteQuery
import stats.storage.dao.SubEventInsertAdapter
import stats.storage.dao.SubEventRenewUpdate

/**
 * The SubEvent table: the statements the tasks and queries in stats.storage.dao run.
 */
class SubEventDao(@JvmField val database: StatsDatabase) {
    @JvmField val insertAdapter = SubEventInsertAdapter(database)
    @JvmField val deleteQuery = SubEventDeleteQuery(database)
    @JvmField val renewUpdate = SubEventRenewUpdate(database)
}
