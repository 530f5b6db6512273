/*
 * Maps Report objects to and from rows of the Report table through Room. Three statement adapters
 * are built once in the constructor over the shared RoomDatabase, and each binds a Report's fields
 * to the insert, delete or update SQL. insertDB, deleteDB and updateDB run those adapters inside a
 * database transaction. getAll and get run SELECT queries, read each row's columns by name into a
 * new Report, and release the cursor and the query in a finally block. Each of these five methods
 * hands a Callable and the Continuation to CoroutinesRoom.execute, which runs the work on Room's
 * side and resumes the continuation with the result.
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

import com.philips.h.android.entity.Report;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ReportDao_Impl implements ReportDao {
  /**
   * Database shared by all three adapters and every query here; transactions begun on it wrap the
   * adapter calls below.
   */
  private final RoomDatabase __db;

  /**
   * Binds a full Report to the INSERT statement; it is reused for every row passed to insertDB.
   */
  private final EntityInsertionAdapter<Report> __insertionAdapterOfReport;

  /**
   * Binds only the id, because the delete statement matches rows by primary key alone.
   */
  private final EntityDeletionOrUpdateAdapter<Report> __deletionAdapterOfReport;

  /**
   * Binds all 26 columns plus a trailing id for the WHERE clause, so its bind has one more slot
   * than the insert's.
   */
  private final EntityDeletionOrUpdateAdapter<Report> __updateAdapterOfReport;

  /**
   * The adapters only prepare SQL text and bind logic here; no statement runs until one of the DB
   * methods calls them.
   */
  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in createQuery and the bind indices below must stay in the same order, since
    // placeholders are matched by position, starting at 1.
    this.__insertionAdapterOfReport = new EntityInsertionAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new Report whose id is still 0 lets SQLite
        // assign the key when id is an integer primary key. OR ABORT makes a constraint conflict
        // throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `Report` (`id`,`reportNum`,`createAt`,`modifyAt`,`patientName`,`patientCardId`,`patientAge`,`patientSex`,`patientHeight`,`patientWeight`,`doctorName`,`department`,`bodyPart`,`imagesJson`,`diagnosis`,`data`,`seen`,`description`,`recorder`,`modelName`,`studyUID`,`signFilePath`,`extraHeaderJson`,`extraBodyJson`,`extraFooterJson`,`committedTemplateIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per Report with a statement whose earlier bindings are replaced slot by slot;
      // nullable strings go through bindNull because bindString cannot take null.
      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        // The raw id is bound here, and the SQL's nullif decides whether it becomes NULL; for
        // example, 0 gives a fresh key while 42 is stored as 42.
        stmt.bindLong(1, value.getId());
        // A null reportNum is stored as SQL NULL, which later matters for get: a NULL column never
        // equals the bound search value.
        if (value.getReportNum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReportNum());
        }
        // Timestamps and other primitive fields cannot be null, so they are bound directly with no
        // null check.
        stmt.bindLong(3, value.getCreateAt());
        stmt.bindLong(4, value.getModifyAt());
        if (value.getPatientName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPatientName());
        }
        if (value.getPatientCardId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPatientCardId());
        }
        // Age and sex are stored as integers and read back with getInt in the queries below.
        stmt.bindLong(7, value.getPatientAge());
        stmt.bindLong(8, value.getPatientSex());
        // Height and weight are widened to double for binding, and the queries narrow them back to
        // float with getFloat.
        stmt.bindDouble(9, value.getPatientHeight());
        stmt.bindDouble(10, value.getPatientWeight());
        if (value.getDoctorName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDoctorName());
        }
        if (value.getDepartment() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDepartment());
        }
        if (value.getBodyPart() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBodyPart());
        }
        if (value.getImagesJson() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImagesJson());
        }
        if (value.getDiagnosis() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDiagnosis());
        }
        if (value.getData() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getData());
        }
        if (value.getSeen() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSeen());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDescription());
        }
        if (value.getRecorder() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRecorder());
        }
        if (value.getModelName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getModelName());
        }
        if (value.getStudyUID() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getStudyUID());
        }
        if (value.getSignFilePath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSignFilePath());
        }
        if (value.getExtraHeaderJson() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtraHeaderJson());
        }
        if (value.getExtraBodyJson() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getExtraBodyJson());
        }
        if (value.getExtraFooterJson() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getExtraFooterJson());
        }
        // Slot 26 is the last column; the statement has exactly 26 placeholders, so this is the
        // final binding.
        stmt.bindLong(26, value.getCommittedTemplateIndex());
      }
    };
    // Deleting by id means only the key of each passed Report matters; its other fields are
    // ignored.
    this.__deletionAdapterOfReport = new EntityDeletionOrUpdateAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // An id with no matching row deletes nothing and raises no error.
        return "DELETE FROM `Report` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        // The same single slot is rebound for each Report when several are deleted in one call.
        stmt.bindLong(1, value.getId());
      }
    };
    // Rewrites every column of the row whose id matches the Report's id.
    this.__updateAdapterOfReport = new EntityDeletionOrUpdateAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // The SET list repeats the insert's column order and adds a WHERE id placeholder as slot
        // 27. OR ABORT makes a constraint violation throw, and the surrounding transaction then
        // rolls back.
        return "UPDATE OR ABORT `Report` SET `id` = ?,`reportNum` = ?,`createAt` = ?,`modifyAt` = ?,`patientName` = ?,`patientCardId` = ?,`patientAge` = ?,`patientSex` = ?,`patientHeight` = ?,`patientWeight` = ?,`doctorName` = ?,`department` = ?,`bodyPart` = ?,`imagesJson` = ?,`diagnosis` = ?,`data` = ?,`seen` = ?,`description` = ?,`recorder` = ?,`modelName` = ?,`studyUID` = ?,`signFilePath` = ?,`extraHeaderJson` = ?,`extraBodyJson` = ?,`extraFooterJson` = ?,`committedTemplateIndex` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        // Slot 1 writes id back into the row, and slot 27 selects the row by the same value, so an
        // update never moves a row to a new key.
        stmt.bindLong(1, value.getId());
        if (value.getReportNum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReportNum());
        }
        stmt.bindLong(3, value.getCreateAt());
        stmt.bindLong(4, value.getModifyAt());
        if (value.getPatientName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPatientName());
        }
        if (value.getPatientCardId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPatientCardId());
        }
        stmt.bindLong(7, value.getPatientAge());
        stmt.bindLong(8, value.getPatientSex());
        stmt.bindDouble(9, value.getPatientHeight());
        stmt.bindDouble(10, value.getPatientWeight());
        if (value.getDoctorName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDoctorName());
        }
        if (value.getDepartment() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDepartment());
        }
        if (value.getBodyPart() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBodyPart());
        }
        if (value.getImagesJson() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImagesJson());
        }
        if (value.getDiagnosis() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDiagnosis());
        }
        if (value.getData() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getData());
        }
        if (value.getSeen() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSeen());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDescription());
        }
        if (value.getRecorder() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRecorder());
        }
        if (value.getModelName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getModelName());
        }
        if (value.getStudyUID() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getStudyUID());
        }
        if (value.getSignFilePath() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSignFilePath());
        }
        if (value.getExtraHeaderJson() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtraHeaderJson());
        }
        if (value.getExtraBodyJson() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getExtraBodyJson());
        }
        if (value.getExtraFooterJson() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getExtraFooterJson());
        }
        stmt.bindLong(26, value.getCommittedTemplateIndex());
        // Slot 27 fills the WHERE clause. If no row has this id, the update changes nothing and
        // does not fail.
        stmt.bindLong(27, value.getId());
      }
    };
  }

  /**
   * Inserts every Report in the array as one unit. For example, with three reports where the
   * second conflicts on its key, the exception skips setTransactionSuccessful and none of the
   * three is kept.
   */
  @Override
  public Object insertDB(final Report[] reports, Continuation<? super Unit> continuation) {
    // The true flag asks CoroutinesRoom to run the Callable in a transaction context; the method
    // returns its result through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the per-row inserts succeed or fail together.
        __db.beginTransaction();
        try {
          // Binds and runs the insert statement once per element; an empty array runs nothing and
          // commits an empty transaction.
          __insertionAdapterOfReport.insert(reports);
          // Marked only after every row is written; if the mark is not reached, endTransaction
          // below rolls back.
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the Kotlin unit value that the continuation expects for a call with
          // no result.
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and failure, so the transaction is always closed; it commits only
          // if it was marked successful.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes each Report by id inside one transaction, so a failure part way keeps all the rows.
   */
  @Override
  public Object deleteDB(final Report[] reports, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the delete for each element and returns the affected row count,
          // which is discarded here.
          __deletionAdapterOfReport.handleMultiple(reports);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Updates a single Report, matched by its id, inside a transaction.
   */
  @Override
  public Object updateDB(final Report report, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds and executes the update once. A missing row leaves the table unchanged,
          // and the caller gets no signal of that.
          __updateAdapterOfReport.handle(report);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Loads every row of the table as a list. An empty table gives an empty list, not null.
   */
  @Override
  public Object getAll(Continuation<? super List<Report>> continuation) {
    final String _sql = "SELECT * FROM report";
    // Acquires a query holder with zero arguments, because the SQL has no placeholders; it must be
    // released once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs the read without a transaction, since a single SELECT needs none.
    return CoroutinesRoom.execute(__db, false, new Callable<List<Report>>() {
      @Override
      public List<Report> call() throws Exception {
        // DBUtil.query opens the cursor; the false argument leaves the cursor uncopied, and null
        // means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop, and a missing column
          // throws IllegalArgumentException. Reading by name keeps SELECT * correct even if the
          // table's column order differs from the bind order.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfReportNum = CursorUtil.getColumnIndexOrThrow(_cursor, "reportNum");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createAt");
          final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyAt");
          final int _cursorIndexOfPatientName = CursorUtil.getColumnIndexOrThrow(_cursor, "patientName");
          final int _cursorIndexOfPatientCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientCardId");
          final int _cursorIndexOfPatientAge = CursorUtil.getColumnIndexOrThrow(_cursor, "patientAge");
          final int _cursorIndexOfPatientSex = CursorUtil.getColumnIndexOrThrow(_cursor, "patientSex");
          final int _cursorIndexOfPatientHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "patientHeight");
          final int _cursorIndexOfPatientWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "patientWeight");
          final int _cursorIndexOfDoctorName = CursorUtil.getColumnIndexOrThrow(_cursor, "doctorName");
          final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
          final int _cursorIndexOfBodyPart = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyPart");
          final int _cursorIndexOfImagesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "imagesJson");
          final int _cursorIndexOfDiagnosis = CursorUtil.getColumnIndexOrThrow(_cursor, "diagnosis");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfStudyUID = CursorUtil.getColumnIndexOrThrow(_cursor, "studyUID");
          final int _cursorIndexOfSignFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "signFilePath");
          final int _cursorIndexOfExtraHeaderJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extraHeaderJson");
          final int _cursorIndexOfExtraBodyJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extraBodyJson");
          final int _cursorIndexOfExtraFooterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extraFooterJson");
          final int _cursorIndexOfCommittedTemplateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "committedTemplateIndex");
          // getCount sizes the list up front, so adding rows never grows it.
          final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
          // moveToNext starts before the first row, so every row is visited once and the loop ends
          // when the rows run out.
          while(_cursor.moveToNext()) {
            final Report _item;
            final long _tmpId;
            // getLong, getInt and getFloat return 0 for a NULL column on an SQLite cursor, so
            // those fields never come back null.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpReportNum;
            // getString returns null for a NULL column, which matches the null checks used when
            // binding.
            _tmpReportNum = _cursor.getString(_cursorIndexOfReportNum);
            final long _tmpCreateAt;
            _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpModifyAt;
            _tmpModifyAt = _cursor.getLong(_cursorIndexOfModifyAt);
            final String _tmpPatientName;
            _tmpPatientName = _cursor.getString(_cursorIndexOfPatientName);
            final String _tmpPatientCardId;
            _tmpPatientCardId = _cursor.getString(_cursorIndexOfPatientCardId);
            final int _tmpPatientAge;
            _tmpPatientAge = _cursor.getInt(_cursorIndexOfPatientAge);
            final int _tmpPatientSex;
            _tmpPatientSex = _cursor.getInt(_cursorIndexOfPatientSex);
            final float _tmpPatientHeight;
            _tmpPatientHeight = _cursor.getFloat(_cursorIndexOfPatientHeight);
            final float _tmpPatientWeight;
            _tmpPatientWeight = _cursor.getFloat(_cursorIndexOfPatientWeight);
            final String _tmpDoctorName;
            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
            final String _tmpDepartment;
            _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
            final String _tmpBodyPart;
            _tmpBodyPart = _cursor.getString(_cursorIndexOfBodyPart);
            final String _tmpImagesJson;
            _tmpImagesJson = _cursor.getString(_cursorIndexOfImagesJson);
            final String _tmpDiagnosis;
            _tmpDiagnosis = _cursor.getString(_cursorIndexOfDiagnosis);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            final String _tmpSeen;
            _tmpSeen = _cursor.getString(_cursorIndexOfSeen);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpRecorder;
            _tmpRecorder = _cursor.getString(_cursorIndexOfRecorder);
            final String _tmpModelName;
            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            final String _tmpStudyUID;
            _tmpStudyUID = _cursor.getString(_cursorIndexOfStudyUID);
            final String _tmpSignFilePath;
            _tmpSignFilePath = _cursor.getString(_cursorIndexOfSignFilePath);
            final String _tmpExtraHeaderJson;
            _tmpExtraHeaderJson = _cursor.getString(_cursorIndexOfExtraHeaderJson);
            final String _tmpExtraBodyJson;
            _tmpExtraBodyJson = _cursor.getString(_cursorIndexOfExtraBodyJson);
            final String _tmpExtraFooterJson;
            _tmpExtraFooterJson = _cursor.getString(_cursorIndexOfExtraFooterJson);
            final int _tmpCommittedTemplateIndex;
            _tmpCommittedTemplateIndex = _cursor.getInt(_cursorIndexOfCommittedTemplateIndex);
            // Arguments follow the Report constructor's parameter order, which matches the column
            // order used by the insert.
            _item = new Report(_tmpId,_tmpReportNum,_tmpCreateAt,_tmpModifyAt,_tmpPatientName,_tmpPatientCardId,_tmpPatientAge,_tmpPatientSex,_tmpPatientHeight,_tmpPatientWeight,_tmpDoctorName,_tmpDepartment,_tmpBodyPart,_tmpImagesJson,_tmpDiagnosis,_tmpData,_tmpSeen,_tmpDescription,_tmpRecorder,_tmpModelName,_tmpStudyUID,_tmpSignFilePath,_tmpExtraHeaderJson,_tmpExtraBodyJson,_tmpExtraFooterJson,_tmpCommittedTemplateIndex);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both happen in finally, so a
          // read error cannot leave either one held.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Finds one report by reportNum, or resumes with null when no row matches.
   */
  @Override
  public Object get(String number, Continuation<? super Report> continuation) {
    // LIMIT 1 stops after the first match. If several rows share a reportNum, which one is
    // returned depends on SQLite's scan order.
    final String _sql = "SELECT * FROM report WHERE reportNum=? LIMIT 1";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null number is bound as NULL, and reportNum = NULL is never true in SQL, so a null search
    // always yields null even when rows have a NULL reportNum.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    // The argument is bound before the Callable is scheduled, so the Callable only reads and runs
    // the prepared query.
    return CoroutinesRoom.execute(__db, false, new Callable<Report>() {
      @Override
      public Report call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfReportNum = CursorUtil.getColumnIndexOrThrow(_cursor, "reportNum");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createAt");
          final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyAt");
          final int _cursorIndexOfPatientName = CursorUtil.getColumnIndexOrThrow(_cursor, "patientName");
          final int _cursorIndexOfPatientCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "patientCardId");
          final int _cursorIndexOfPatientAge = CursorUtil.getColumnIndexOrThrow(_cursor, "patientAge");
          final int _cursorIndexOfPatientSex = CursorUtil.getColumnIndexOrThrow(_cursor, "patientSex");
          final int _cursorIndexOfPatientHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "patientHeight");
          final int _cursorIndexOfPatientWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "patientWeight");
          final int _cursorIndexOfDoctorName = CursorUtil.getColumnIndexOrThrow(_cursor, "doctorName");
          final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
          final int _cursorIndexOfBodyPart = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyPart");
          final int _cursorIndexOfImagesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "imagesJson");
          final int _cursorIndexOfDiagnosis = CursorUtil.getColumnIndexOrThrow(_cursor, "diagnosis");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRecorder = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfStudyUID = CursorUtil.getColumnIndexOrThrow(_cursor, "studyUID");
          final int _cursorIndexOfSignFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "signFilePath");
          final int _cursorIndexOfExtraHeaderJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extraHeaderJson");
          final int _cursorIndexOfExtraBodyJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extraBodyJson");
          final int _cursorIndexOfExtraFooterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extraFooterJson");
          final int _cursorIndexOfCommittedTemplateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "committedTemplateIndex");
          final Report _result;
          // moveToFirst returns false on an empty result, which sends control to the null branch
          // instead of reading columns.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpReportNum;
            _tmpReportNum = _cursor.getString(_cursorIndexOfReportNum);
            final long _tmpCreateAt;
            _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpModifyAt;
            _tmpModifyAt = _cursor.getLong(_cursorIndexOfModifyAt);
            final String _tmpPatientName;
            _tmpPatientName = _cursor.getString(_cursorIndexOfPatientName);
            final String _tmpPatientCardId;
            _tmpPatientCardId = _cursor.getString(_cursorIndexOfPatientCardId);
            final int _tmpPatientAge;
            _tmpPatientAge = _cursor.getInt(_cursorIndexOfPatientAge);
            final int _tmpPatientSex;
            _tmpPatientSex = _cursor.getInt(_cursorIndexOfPatientSex);
            final float _tmpPatientHeight;
            _tmpPatientHeight = _cursor.getFloat(_cursorIndexOfPatientHeight);
            final float _tmpPatientWeight;
            _tmpPatientWeight = _cursor.getFloat(_cursorIndexOfPatientWeight);
            final String _tmpDoctorName;
            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
            final String _tmpDepartment;
            _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
            final String _tmpBodyPart;
            _tmpBodyPart = _cursor.getString(_cursorIndexOfBodyPart);
            final String _tmpImagesJson;
            _tmpImagesJson = _cursor.getString(_cursorIndexOfImagesJson);
            final String _tmpDiagnosis;
            _tmpDiagnosis = _cursor.getString(_cursorIndexOfDiagnosis);
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            final String _tmpSeen;
            _tmpSeen = _cursor.getString(_cursorIndexOfSeen);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpRecorder;
            _tmpRecorder = _cursor.getString(_cursorIndexOfRecorder);
            final String _tmpModelName;
            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            final String _tmpStudyUID;
            _tmpStudyUID = _cursor.getString(_cursorIndexOfStudyUID);
            final String _tmpSignFilePath;
            _tmpSignFilePath = _cursor.getString(_cursorIndexOfSignFilePath);
            final String _tmpExtraHeaderJson;
            _tmpExtraHeaderJson = _cursor.getString(_cursorIndexOfExtraHeaderJson);
            final String _tmpExtraBodyJson;
            _tmpExtraBodyJson = _cursor.getString(_cursorIndexOfExtraBodyJson);
            final String _tmpExtraFooterJson;
            _tmpExtraFooterJson = _cursor.getString(_cursorIndexOfExtraFooterJson);
            final int _tmpCommittedTemplateIndex;
            _tmpCommittedTemplateIndex = _cursor.getInt(_cursorIndexOfCommittedTemplateIndex);
            _result = new Report(_tmpId,_tmpReportNum,_tmpCreateAt,_tmpModifyAt,_tmpPatientName,_tmpPatientCardId,_tmpPatientAge,_tmpPatientSex,_tmpPatientHeight,_tmpPatientWeight,_tmpDoctorName,_tmpDepartment,_tmpBodyPart,_tmpImagesJson,_tmpDiagnosis,_tmpData,_tmpSeen,_tmpDescription,_tmpRecorder,_tmpModelName,_tmpStudyUID,_tmpSignFilePath,_tmpExtraHeaderJson,_tmpExtraBodyJson,_tmpExtraFooterJson,_tmpCommittedTemplateIndex);
          } else {
            // No matching row is reported as null rather than as an exception.
            _result = null;
          }
          return _result;
        } finally {
          // Released in finally, so the query holder is freed on both the found and not-found
          // paths.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Forwards to ReportDao.DefaultImpls with this DAO and the continuation; this method itself runs
   * no SQL and opens no transaction.
   */
  @Override
  public Object insert(final Report[] report, Continuation<? super Unit> continuation) {
    return ReportDao.DefaultImpls.insert(ReportDao_Impl.this, report, continuation);
  }

  /**
   * Forwards the single Report and the continuation to ReportDao.DefaultImpls together with this
   * DAO, and returns whatever that call returns.
   */
  @Override
  public Object update(final Report report, Continuation<? super Unit> continuation) {
    return ReportDao.DefaultImpls.update(ReportDao_Impl.this, report, continuation);
  }

  /**
   * Passes the array on unchanged to ReportDao.DefaultImpls; any database work then happens
   * through the methods this DAO provides.
   */
  @Override
  public Object delete(final Report[] report, Continuation<? super Unit> continuation) {
    return ReportDao.DefaultImpls.delete(ReportDao_Impl.this, report, continuation);
  }
}
