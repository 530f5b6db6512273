/*
 * Stores and looks up LocalPatient rows as suspending calls run on Room's executor. The
 * constructor builds insert, delete-by-id and update adapters; insert and update share
 * bindPatient, which fills the seven column parameters in table order, and the reads share read,
 * which maps one cursor row back to a LocalPatient. Each write method wraps one adapter call in
 * its own transaction, and insert, update and delete go through the LocalPatientDao interface's
 * default bodies with this object as receiver.
 */
package com.philips.h.android.util;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.philips.h.android.entity.LocalPatient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the `LocalPatient` table, in the form of ReportDao_Impl.
 */
public final class LocalPatientDao_Impl implements LocalPatientDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalPatient> __insertionAdapterOfLocalPatient;

  private final EntityDeletionOrUpdateAdapter<LocalPatient> __deletionAdapterOfLocalPatient;

  private final EntityDeletionOrUpdateAdapter<LocalPatient> __updateAdapterOfLocalPatient;

  public LocalPatientDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalPatient = new EntityInsertionAdapter<LocalPatient>(__db) {
      @Override
      public String createQuery() {
        // id 0 becomes NULL through nullif, so a new patient gets the next AUTOINCREMENT id; an id
        // already in the table makes OR ABORT throw, and nothing is stored.
        return "INSERT OR ABORT INTO `LocalPatient` (`id`,`name`,`sex`,`birthAt`,`cardId`,`height`,`weight`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPatient value) {
        bindPatient(stmt, value);
      }
    };
    this.__deletionAdapterOfLocalPatient = new EntityDeletionOrUpdateAdapter<LocalPatient>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id only; the other fields of the passed patient play no part.
        return "DELETE FROM `LocalPatient` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPatient value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLocalPatient = new EntityDeletionOrUpdateAdapter<LocalPatient>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LocalPatient` SET `id` = ?,`name` = ?,`sex` = ?,`birthAt` = ?,`cardId` = ?,`height` = ?,`weight` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPatient value) {
        bindPatient(stmt, value);
        // Parameter 8 is the WHERE id, bound from the same id as parameter 1, so the row keeps its
        // id and an unknown id changes nothing.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  /**
   * Positions follow the column list of both statements: 1 id, 2 name, 3 sex, 4 birthAt, 5 cardId,
   * 6 height, 7 weight. A null name or cardId is bound as NULL and then rejected by the NOT NULL
   * columns.
   */
  private static void bindPatient(SupportSQLiteStatement stmt, LocalPatient value) {
    stmt.bindLong(1, value.getId());
    if (value.getName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getName());
    }
    stmt.bindLong(3, value.getSex());
    stmt.bindLong(4, value.getBirthAt());
    if (value.getCardId() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getCardId());
    }
    // height and weight go in through bindDouble, so they are stored as REAL.
    stmt.bindDouble(6, value.getHeight());
    stmt.bindDouble(7, value.getWeight());
  }

  @Override
  public Object insertDB(final LocalPatient patient, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite assigned; in an empty table, the first patient inserted with
          // id 0 comes back as 1.
          long _result = __insertionAdapterOfLocalPatient.insertAndReturnId(patient);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteDB(final LocalPatient[] patients, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All patients are removed in one transaction; if one statement fails, none of the
          // deletions is kept.
          __deletionAdapterOfLocalPatient.handleMultiple(patients);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateDB(final LocalPatient patient, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Updates the single row whose id matches; the count of changed rows is not passed back.
          __updateAdapterOfLocalPatient.handle(patient);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<LocalPatient>> continuation) {
    final String _sql = "SELECT * FROM LocalPatient";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<LocalPatient>>() {
      @Override
      public List<LocalPatient> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<LocalPatient> _result = new ArrayList<LocalPatient>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(read(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object get(String cardId, Continuation<? super LocalPatient> continuation) {
    // cardId has no UNIQUE constraint in the table, so several rows may match and only the first
    // is returned. A null cardId binds NULL, and cardId = NULL is never true in SQL, so that call
    // returns null.
    final String _sql = "SELECT * FROM LocalPatient WHERE cardId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (cardId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, cardId);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<LocalPatient>() {
      @Override
      public LocalPatient call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No row gives null, as ReportDao_Impl does.
          return _cursor.moveToFirst() ? read(_cursor) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Columns are found by name on every row; sex comes back as an int, height and weight as floats,
   * and a missing column throws IllegalArgumentException.
   */
  private static LocalPatient read(Cursor _cursor) {
    return new LocalPatient(
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sex")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "birthAt")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "cardId")),
        _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "height")),
        _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "weight")));
  }

  @Override
  public Object insert(final LocalPatient patient, Continuation<? super Long> continuation) {
    // Runs the interface's default body with this DAO as receiver, so its calls on the DAO land on
    // the methods above.
    return LocalPatientDao.DefaultImpls.insert(LocalPatientDao_Impl.this, patient, continuation);
  }

  @Override
  public Object update(final LocalPatient patient, Continuation<? super Unit> continuation) {
    return LocalPatientDao.DefaultImpls.update(LocalPatientDao_Impl.this, patient, continuation);
  }

  @Override
  public Object delete(final LocalPatient[] patients, Continuation<? super Unit> continuation) {
    return LocalPatientDao.DefaultImpls.delete(LocalPatientDao_Impl.this, patients, continuation);
  }
}
