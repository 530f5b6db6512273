/*
 * Room DAO for LocalPatient rows, with get looking a row up by cardId and returning null when none
 * matches. Each write has a Room-generated *DB method and a default wrapper that first records an
 * AppLog entry with the patient category and the new, modify or delete action, then calls that
 * method. Only the wrappers leave a log entry.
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
import com.philips.h.android.entity.LOG_CATEGORY_PATIENT
import com.philips.h.android.entity.LocalPatient

@Dao
interface LocalPatientDao {
    @Query("SELECT * FROM LocalPatient")
    suspend fun getAll(): List<LocalPatient>

    @Query("SELECT * FROM LocalPatient WHERE cardId = :cardId")
    suspend fun get(cardId: String): LocalPatient?

    @Insert
    suspend fun insertDB(patient: LocalPatient): Long
    suspend fun insert(patient: LocalPatient): Long {
        // The log call comes before the write, so it has already run if the insert then throws.
        AppLog.log(LOG_CATEGORY_PATIENT, LOG_ACTION_NEW, patient.toString())
        return insertDB(patient)
    }

    @Update
    suspend fun updateDB(patient: LocalPatient)
    suspend fun update(patient: LocalPatient) {
        AppLog.log(LOG_CATEGORY_PATIENT, LOG_ACTION_MODIFY, patient.toString())
        return updateDB(patient)
    }

    @Delete
    suspend fun deleteDB(vararg patients: LocalPatient)
    suspend fun delete(vararg patients: LocalPatient) {
        AppLog.log(LOG_CATEGORY_PATIENT, LOG_ACTION_DELETE, patients.joinToString())
        return deleteDB(*patients)
    }
}
