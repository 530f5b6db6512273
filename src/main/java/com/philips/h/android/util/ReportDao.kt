/*
 * Room DAO for Report rows, with get looking a report up by reportNum and returning null on no
 * match. As with patients, each write pairs a Room-generated *DB method with a default wrapper
 * that logs under the report category through AppLog before delegating. Insert and delete accept
 * several reports, logged as one joined string.
 */
package com.philips.h.android.util

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.philips.h.android.entity.LOG_ACTION_DELETE
import com.philips.h.android.entity.LOG_ACTION_MODIFY
import com.philips.h.android.entity.LOG_ACTION_NEW
import com.philips.h.android.entity.LOG_CATEGORY_REPORT
import com.philips.h.android.entity.Report

@Dao
interface ReportDao {
    @Query("SELECT * FROM Report")
    suspend fun getAll(): List<Report>

    @Query("SELECT * FROM Report WHERE reportNum = :reportNum")
    suspend fun get(reportNum: String): Report?

    @Insert
    suspend fun insertDB(vararg reports: Report)
    suspend fun insert(vararg reports: Report) {
        AppLog.log(LOG_CATEGORY_REPORT, LOG_ACTION_NEW, reports.joinToString())
        return insertDB(*reports)
    }

    @Update
    suspend fun updateDB(report: Report)
    suspend fun update(report: Report) {
        AppLog.log(LOG_CATEGORY_REPORT, LOG_ACTION_MODIFY, report.toString())
        return updateDB(report)
    }

    @Delete
    suspend fun deleteDB(vararg reports: Report)
    suspend fun delete(vararg reports: Report) {
        AppLog.log(LOG_CATEGORY_REPORT, LOG_ACTION_DELETE, reports.joinToString())
        return deleteDB(*reports)
    }
}
