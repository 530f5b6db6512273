/*
 * Opens the app's SQLite database through Room and hands out one access object per table.
 * createOpenHelper wires a RoomOpenHelper delegate that creates the five tables on a new file,
 * drops them when the schema must be rebuilt, and records the identity hash that later opens
 * compare against. The TABLES array is shared by dropAllTables, clearAllTables and the
 * InvalidationTracker, so a new table must be added there as well as in createAllTables. Each DAO
 * getter builds its object lazily, once per database instance, and every DAO works through this
 * same RoomDatabase.
 */
package com.philips.h.android.util;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Room database of schema version 15, which migrations 13 to 14 and 14 to 15 lead to. Found by Room
 * through its name.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private static final String[] TABLES = {"AppLog", "Doctor", "BodyPart", "LocalPatient", "Report"};

  /**
   * Each DAO field is volatile so that the double-checked getters below never hand another thread
   * a half-built object.
   */
  private volatile LogDao _logDao;

  private volatile DoctorDao _doctorDao;

  private volatile BodyPartDao _bodyPartDao;

  private volatile LocalPatientDao _localPatientDao;

  private volatile ReportDao _reportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version, 15, is compared with the version stored in the file; a lower stored
    // version sends the open through the configured migrations before onOpen runs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new database file. Every column is NOT NULL, so binding null for any
        // text field fails at insert time, and AUTOINCREMENT ids mean a deleted id is never handed
        // out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryRes` TEXT NOT NULL, `actionRes` TEXT NOT NULL, `info` TEXT NOT NULL, `createAt` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Doctor` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `department` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BodyPart` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `templatesJson` TEXT NOT NULL, `disabled` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalPatient` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `sex` INTEGER NOT NULL, `birthAt` INTEGER NOT NULL, `cardId` TEXT NOT NULL, `height` REAL NOT NULL, `weight` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reportNum` TEXT NOT NULL, `createAt` INTEGER NOT NULL, `modifyAt` INTEGER NOT NULL, `patientName` TEXT NOT NULL, `patientCardId` TEXT NOT NULL, `patientAge` INTEGER NOT NULL, `patientSex` INTEGER NOT NULL, `patientHeight` REAL NOT NULL, `patientWeight` REAL NOT NULL, `doctorName` TEXT NOT NULL, `department` TEXT NOT NULL, `bodyPart` TEXT NOT NULL, `imagesJson` TEXT NOT NULL, `diagnosis` TEXT NOT NULL, `data` TEXT NOT NULL, `seen` TEXT NOT NULL, `description` TEXT NOT NULL, `recorder` TEXT NOT NULL, `modelName` TEXT NOT NULL, `studyUID` TEXT NOT NULL, `signFilePath` TEXT NOT NULL, `extraHeaderJson` TEXT NOT NULL, `extraBodyJson` TEXT NOT NULL, `extraFooterJson` TEXT NOT NULL, `committedTemplateIndex` INTEGER NOT NULL)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // The hash row is written in the same pass as the tables, so a freshly created file passes
        // the identity check on its next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables; room_master_table stays, and when the helper rebuilds
        // the schema it calls createAllTables after this, which rewrites the hash row.
        for (String table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Keeps the open handle for RoomDatabase's own use, then sets up invalidation tracking on
        // it so that observers of the names in TABLES hear about writes.
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Stored in room_master_table on creation and passed to RoomOpenHelper as both hashes it checks;
   * a file holding a different hash fails to open instead of being read with a mismatched schema.
   */
  private static final String IDENTITY_HASH = "c6f1e3d4a2b8e9f0a1b2c3d4e5f60715";

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean no table is shadowed and no view depends on a table, so only the
    // names in TABLES are observed.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction: if one throws, setTransactionSuccessful is skipped
      // and endTransaction rolls every table back.
      super.beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LogDao logDao() {
    // Double-checked locking: the unsynchronized read keeps later calls free of the lock, and the
    // second check inside the lock stops two threads that both saw null from building two DAOs.
    // The other getters follow the same pattern.
    if (_logDao == null) {
      synchronized (this) {
        if (_logDao == null) {
          _logDao = new LogDao_Impl(this);
        }
      }
    }
    return _logDao;
  }

  @Override
  public DoctorDao doctorDao() {
    if (_doctorDao == null) {
      synchronized (this) {
        if (_doctorDao == null) {
          _doctorDao = new DoctorDao_Impl(this);
        }
      }
    }
    return _doctorDao;
  }

  @Override
  public BodyPartDao bodyPartDao() {
    if (_bodyPartDao == null) {
      synchronized (this) {
        if (_bodyPartDao == null) {
          _bodyPartDao = new BodyPartDao_Impl(this);
        }
      }
    }
    return _bodyPartDao;
  }

  @Override
  public LocalPatientDao localPatientDao() {
    if (_localPatientDao == null) {
      synchronized (this) {
        if (_localPatientDao == null) {
          _localPatientDao = new LocalPatientDao_Impl(this);
        }
      }
    }
    return _localPatientDao;
  }

  @Override
  public ReportDao reportDao() {
    if (_reportDao == null) {
      synchronized (this) {
        if (_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
      }
    }
    return _reportDao;
  }
}
