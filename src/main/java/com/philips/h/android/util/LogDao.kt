/*
 * Room DAO over the AppLog table that reads every Log row and inserts one or more entries.
 */
package com.philips.h.android.util

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.philips.h.android.entity.Log

@Dao
interface LogDao {
    @Query("SELECT * FROM AppLog")
    suspend fun getAll(): List<Log>

    @Insert
    suspend fun insert(vararg log: Log)
}
