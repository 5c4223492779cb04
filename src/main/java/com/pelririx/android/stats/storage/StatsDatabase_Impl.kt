/*
 * Implements StatsDatabase for Room. Each DAO is built once per database, on first use.
 * createOpenHelper opens the SQLite file at schema version 1: it creates the three tables when the
 * file is new and starts invalidation tracking on every open. TABLES gives the table names to both
 * the invalidation tracker and clearAllTables.
 */
package com.pelririx.android.stats.storage

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.EventDao
import dao.IapEventDao
import dao.SubEventDao

/**
 * The implementation Room looks up for StatsDatabase, written by hand like the DAO classes: the
 * schema of the three tables and one DAO of each kind.
 */
class StatsDatabase_Impl : StatsDatabase() {
    /**
     * Lazy creation means every eventDao() call returns the same DAO bound to this database.
     */
    private val eventDao by lazy { EventDao(this) }
    private val iapEventDao by lazy { IapEventDao(this) }
    private val subEventDao by lazy { SubEventDao(this) }

    override fun eventDao() = eventDao
    override fun iapEventDao() = iapEventDao
    override fun subEventDao() = subEventDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // Column names here are the ones the DAO queries use; id is AUTOINCREMENT,
                        // so the database assigns each new row its id.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_name` TEXT NOT NULL, `event_id` TEXT, `time` INTEGER NOT NULL, `cgid` TEXT, `optional_params` TEXT)")
                        db.execSQL("CREATE TABLE IF NOT EXISTS `IapEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT)")
                        db.execSQL("CREATE TABLE IF NOT EXISTS `SubEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT, `renew_count` INTEGER NOT NULL)")
                    }

                    // Without this, Room's invalidation tracker would not see changes to the
                    // tables.
                    override fun onOpen(db: SupportSQLiteDatabase) = internalInitInvalidationTracker(db)

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build(),
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, *TABLES)

    /**
     * Each table is emptied by its own DELETE statement, outside any transaction, and the schema
     * is kept.
     */
    override fun clearAllTables() = TABLES.forEach { openHelper.writableDatabase.execSQL("DELETE FROM `$it`") }

    private companion object {
        /**
         * These names must match the CREATE TABLE statements, or tracking and clearing would
         * target missing tables.
         */
        val TABLES = arrayOf("Event", "IapEvent", "SubEvent")
    }
}
