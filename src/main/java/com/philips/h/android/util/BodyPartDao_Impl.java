/*
 * Reads and writes BodyPart rows as suspending calls that Room runs off the caller's thread. The
 * constructor prepares one insertion adapter, one update adapter and one shared DELETE statement;
 * bindBodyPart fills the four column parameters for both the insert and the update, so both
 * statements must keep the same column order. Each write runs inside its own transaction, so a
 * batch is stored or rolled back as a whole, while getAll reads the whole table without one.
 */
package com.philips.h.android.util;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.philips.h.android.entity.BodyPart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the `BodyPart` table, in the form of ReportDao_Impl.
 */
public final class BodyPartDao_Impl implements BodyPartDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BodyPart> __insertionAdapterOfBodyPart;

  private final EntityDeletionOrUpdateAdapter<BodyPart> __updateAdapterOfBodyPart;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BodyPartDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBodyPart = new EntityInsertionAdapter<BodyPart>(__db) {
      @Override
      public String createQuery() {
        // nullif turns id 0 into NULL, so a new BodyPart with id 0 gets the next AUTOINCREMENT id,
        // while id 4 is stored as row 4. OR ABORT makes a clash with an existing id throw and roll
        // the batch back.
        return "INSERT OR ABORT INTO `BodyPart` (`id`,`name`,`templatesJson`,`disabled`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BodyPart value) {
        bindBodyPart(stmt, value);
      }
    };
    this.__updateAdapterOfBodyPart = new EntityDeletionOrUpdateAdapter<BodyPart>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `BodyPart` SET `id` = ?,`name` = ?,`templatesJson` = ?,`disabled` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BodyPart value) {
        bindBodyPart(stmt, value);
        // Parameter 5 is the WHERE id, filled from the same id as parameter 1; a BodyPart whose id
        // has no row updates nothing and raises no error.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BodyPart";
      }
    };
  }

  /**
   * A null name or templatesJson goes in as NULL, which the NOT NULL columns reject with a
   * constraint error; disabled true is stored as 1 and false as 0.
   */
  private static void bindBodyPart(SupportSQLiteStatement stmt, BodyPart value) {
    stmt.bindLong(1, value.getId());
    if (value.getName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getName());
    }
    if (value.getTemplatesJson() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getTemplatesJson());
    }
    stmt.bindLong(4, value.getDisabled() ? 1 : 0);
  }

  @Override
  public Object insert(final BodyPart[] bodyPart, Continuation<? super Unit> continuation) {
    // true asks Room to run the callable on its transaction executor; the caller suspends until it
    // finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An empty array commits an empty transaction; the first failing row throws before
          // setTransactionSuccessful, so earlier rows of the same call are undone.
          __insertionAdapterOfBodyPart.insert(bodyPart);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final BodyPart[] bodyPart, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfBodyPart.handleMultiple(bodyPart);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clear(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The compiled DELETE is borrowed before the transaction and given back after it ends, so
        // repeated clears reuse one statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<BodyPart>> continuation) {
    final String _sql = "SELECT * FROM BodyPart";
    // Taken from Room's query pool; it must be released after use, which the finally below does
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<BodyPart>>() {
      @Override
      public List<BodyPart> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, so SELECT * works whatever
          // the column order; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTemplatesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "templatesJson");
          final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
          final List<BodyPart> _result = new ArrayList<BodyPart>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // disabled is read as an int, and any non-zero value gives true.
            _result.add(new BodyPart(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
                _cursor.getString(_cursorIndexOfTemplatesJson), _cursor.getInt(_cursorIndexOfDisabled) != 0));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
