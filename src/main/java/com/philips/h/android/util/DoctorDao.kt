/*
 * Room DAO for the doctor table whose insert, update and delete wrappers each log to AppLog under
 * the doctor category with the matching action before calling insertDB, updateDB or deleteDB.
 * Calling those DB methods directly skips the log entry.
 */
package com.philips.h.android.util

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.philips.h.android.entity.Doctor
import com.philips.h.android.entity.LOG_ACTION_DELETE
import com.philips.h.android.entity.LOG_ACTION_MODIFY
import com.philips.h.android.entity.LOG_ACTION_NEW
import com.philips.h.android.entity.LOG_CATEGORY_DOCTOR

@Dao
interface DoctorDao {

    /**
     * Only rows with an id above zero are returned.
     */
    @Query("SELECT * FROM doctor WHERE id > 0")
    suspend fun getAll(): List<Doctor>

    /**
     * The parameter called name is compared against the id column.
     */
    @Query("SELECT * FROM doctor WHERE id = :name")
    suspend fun get(name: String?): Doctor?

    suspend fun insert(doctor: Doctor): Long {
        AppLog.log(LOG_CATEGORY_DOCTOR, LOG_ACTION_NEW, doctor.toString())
        return insertDB(doctor)
    }

    suspend fun update(doctor: Doctor) {
        AppLog.log(LOG_CATEGORY_DOCTOR, LOG_ACTION_MODIFY, doctor.toString())
        updateDB(doctor)
    }

    suspend fun delete(vararg doctors: Doctor) {
        AppLog.log(LOG_CATEGORY_DOCTOR, LOG_ACTION_DELETE, doctors.joinToString())
        deleteDB(*doctors)
    }

    /**
     * REPLACE makes an insert with an existing id overwrite that row, and the returned Long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDB(doctor: Doctor): Long

    @Update
    suspend fun updateDB(doctor: Doctor)

    @Delete
    suspend fun deleteDB(vararg doctors: Doctor)
}
