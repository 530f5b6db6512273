/*
 * Appends entries to the AppLog table and reads them all back, each as a suspending call on Room's
 * executor. A single insertion adapter binds a Log's five fields. insert runs it for a whole array
 * in one transaction, and getAll maps every row of the table into a Log without a transaction.
 */
package com.philips.h.android.util;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.philips.h.android.entity.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the `AppLog` table, where the Log entity is stored, in the form of
 * ReportDao_Impl.
 */
public final class LogDao_Impl implements LogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Log> __insertionAdapterOfLog;

  public LogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLog = new EntityInsertionAdapter<Log>(__db) {
      @Override
      public String createQuery() {
        // id 0 becomes NULL through nullif, so new entries get the next AUTOINCREMENT id; the
        // three text fields must be non-null, or the NOT NULL columns abort the insert.
        return "INSERT OR ABORT INTO `AppLog` (`id`,`categoryRes`,`actionRes`,`info`,`createAt`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Log value) {
        stmt.bindLong(1, value.getId());
        if (value.getCategoryRes() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryRes());
        }
        if (value.getActionRes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActionRes());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInfo());
        }
        // createAt is bound as a plain long and read back the same way, so whatever unit the
        // caller uses is kept as it is.
        stmt.bindLong(5, value.getCreateAt());
      }
    };
  }

  @Override
  public Object insert(final Log[] log, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // One failing entry aborts the statement and, since setTransactionSuccessful is then
          // skipped, rolls back every entry of this call; an empty array commits nothing.
          __insertionAdapterOfLog.insert(log);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<Log>> continuation) {
    // There is no ORDER BY, so rows come back in whatever order SQLite scans them.
    final String _sql = "SELECT * FROM AppLog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<Log>>() {
      @Override
      public List<Log> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved once before the loop and reused for every row; a missing column
          // throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryRes = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryRes");
          final int _cursorIndexOfActionRes = CursorUtil.getColumnIndexOrThrow(_cursor, "actionRes");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createAt");
          final List<Log> _result = new ArrayList<Log>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new Log(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfCategoryRes),
                _cursor.getString(_cursorIndexOfActionRes), _cursor.getString(_cursorIndexOfInfo),
                _cursor.getLong(_cursorIndexOfCreateAt)));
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
