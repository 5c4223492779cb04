package com.pelririx.android.stats.storage

import androidx.room.RoomDatabase
import dao.EventDao
import dao.IapEventDao
import dao.SubEventDao

/**
 * The stats SDK's database "quickstats-db": the events waiting to be sent and the purchase orders
 * already seen. Room builds StatsDatabase_Impl.
 */
abstract class StatsDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao
    abstract fun iapEventDao(): IapEventDao
    abstract fun subEventDao(): SubEventDao
}
