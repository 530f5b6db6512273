/*
 * Builds one app-wide Room database from the application context, the file name app_db and the two
 * migrations defined below. The open helper comes from SQLCipher's SupportFactory, so the file is
 * opened encrypted with a passphrase converted to bytes. Each migration only adds NOT NULL columns
 * with defaults, so existing rows get 0, empty text or -1.
 */
package com.philips.h.android.util

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import splitties.init.appCtx

/**
 * By default lazy is synchronized, so concurrent first accesses build the database only once.
 */
val db: AppDatabase by lazy {
    val builder = Room.databaseBuilder(
        appCtx.applicationContext,
        AppDatabase::class.java, "app_db"
    ).addMigrations(migration13_14, migration14_15)
    val cs = "DB_PASSPHRASE_PLACEHOLDER".toCharArray()
    val bytes = SQLiteDatabase.getBytes(cs)
    val factory = SupportFactory(bytes)
    builder.openHelperFactory(factory).build()
}

/**
 * A version 13 file runs both migrations in order to reach 15, and Room fails at open when no
 * registered path covers the stored version.
 */
val migration13_14 = object : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE LocalPatient ADD COLUMN height REAL not null default 0")
        database.execSQL("ALTER TABLE LocalPatient ADD COLUMN weight REAL not null default 0")
    }
}

val migration14_15 = object : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Report ADD COLUMN patientHeight REAL not null default 0")
        database.execSQL("ALTER TABLE Report ADD COLUMN patientWeight REAL not null default 0")
        database.execSQL("ALTER TABLE Report ADD COLUMN extraHeaderJson TEXT not null default ''")
        database.execSQL("ALTER TABLE Report ADD COLUMN extraBodyJson TEXT not null default ''")
        database.execSQL("ALTER TABLE Report ADD COLUMN extraFooterJson TEXT not null default ''")
        database.execSQL("ALTER TABLE Report ADD COLUMN committedTemplateIndex INTEGER not null default -1")
    }
}
