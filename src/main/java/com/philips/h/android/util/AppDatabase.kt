/*
 * Room database that exposes one DAO each for logs, doctors, body parts, local patients and
 * reports.
 */
package com.philips.h.android.util

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
  abstract fun logDao(): LogDao
  abstract fun doctorDao(): DoctorDao
  abstract fun bodyPartDao(): BodyPartDao
  abstract fun localPatientDao(): LocalPatientDao
  abstract fun reportDao(): ReportDao
}
