/*
 * Stores and looks up Doctor rows as suspending calls. The constructor builds three adapters, for
 * insert, delete by id and update, each binding its own parameters; the insertDB, deleteDB and
 * updateDB methods wrap one adapter call in a transaction run on Room's executor. The read methods
 * share read to turn a cursor row into a Doctor. insert, update and delete route through the
 * DoctorDao interface's default bodies with this object as the receiver.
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

import com.philips.h.android.entity.Doctor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the `Doctor` table, in the form of ReportDao_Impl.
 */
public final class DoctorDao_Impl implements DoctorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Doctor> __insertionAdapterOfDoctor;

  private final EntityDeletionOrUpdateAdapter<Doctor> __deletionAdapterOfDoctor;

  private final EntityDeletionOrUpdateAdapter<Doctor> __updateAdapterOfDoctor;

  public DoctorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDoctor = new EntityInsertionAdapter<Doctor>(__db) {
      @Override
      public String createQuery() {
        // Unlike the inserts of the other tables here, OR REPLACE overwrites a Doctor whose id
        // already exists instead of failing; id 0 becomes NULL through nullif and gets a fresh id.
        return "INSERT OR REPLACE INTO `Doctor` (`id`,`name`,`department`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Doctor value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDepartment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDepartment());
        }
      }
    };
    this.__deletionAdapterOfDoctor = new EntityDeletionOrUpdateAdapter<Doctor>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of a Doctor passed for deletion are ignored,
        // and an id with no row deletes nothing.
        return "DELETE FROM `Doctor` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Doctor value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDoctor = new EntityDeletionOrUpdateAdapter<Doctor>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Doctor` SET `id` = ?,`name` = ?,`department` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Doctor value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDepartment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDepartment());
        }
        // Parameter 4 is the WHERE id; a null name or department fails the NOT NULL columns and
        // aborts the update.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Object insertDB(final Doctor doctor, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the row id SQLite assigned, so a Doctor inserted with id 0
          // comes back with its real id, for example 1 for the first insert into an empty table.
          long _result = __insertionAdapterOfDoctor.insertAndReturnId(doctor);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteDB(final Doctor[] doctors, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each Doctor is deleted by its own statement inside the one transaction, so the whole
          // array is removed or none of it is.
          __deletionAdapterOfDoctor.handleMultiple(doctors);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateDB(final Doctor doctor, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE once for this Doctor; the count of changed rows it returns is
          // dropped.
          __updateAdapterOfDoctor.handle(doctor);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<Doctor>> continuation) {
    // Rows with id 0 or below are left out; the lower-case table name still matches Doctor because
    // SQLite compares table names without regard to case.
    final String _sql = "SELECT * FROM doctor WHERE id > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<Doctor>>() {
      @Override
      public List<Doctor> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Doctor> _result = new ArrayList<Doctor>(_cursor.getCount());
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
  public Object get(String name, Continuation<? super Doctor> continuation) {
    final String _sql = "SELECT * FROM doctor WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<Doctor>() {
      @Override
      public Doctor call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the first row is read; no row gives null.
          return _cursor.moveToFirst() ? read(_cursor) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Column indexes are looked up again for every row, and a column missing from the cursor throws
   * IllegalArgumentException.
   */
  private static Doctor read(Cursor _cursor) {
    final long _tmpId = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
    final String _tmpName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name"));
    final String _tmpDepartment = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "department"));
    return new Doctor(_tmpId, _tmpName, _tmpDepartment);
  }

  @Override
  public Object insert(final Doctor doctor, Continuation<? super Long> continuation) {
    // Calls the interface's default body with this DAO as receiver, so any call it makes on the
    // DAO reaches the methods of this class.
    return DoctorDao.DefaultImpls.insert(DoctorDao_Impl.this, doctor, continuation);
  }

  @Override
  public Object update(final Doctor doctor, Continuation<? super Unit> continuation) {
    return DoctorDao.DefaultImpls.update(DoctorDao_Impl.this, doctor, continuation);
  }

  @Override
  public Object delete(final Doctor[] doctors, Continuation<? super Unit> continuation) {
    return DoctorDao.DefaultImpls.delete(DoctorDao_Impl.this, doctors, continuation);
  }
}
