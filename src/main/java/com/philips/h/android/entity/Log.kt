/*
 * Log records hold category, action and info strings, stamped with the current clock time unless
 * createAt is given.
 */
package com.philips.h.android.entity

data class Log(
    var id: Long,
    val categoryRes: String,
    val actionRes: String,
    val info: String,
    val createAt: Long = System.currentTimeMillis()
)

/**
 * Category strings, inlined at each use as compile-time constants.
 */
const val LOG_CATEGORY_ERROR = "crash"
const val LOG_CATEGORY_DOCTOR = "doctor"
const val LOG_CATEGORY_PATIENT = "local_patient"
const val LOG_CATEGORY_REPORT = "report"

/**
 * Action strings, inlined in the same way.
 */
const val LOG_ACTION_COMMIT = "commit"
const val LOG_ACTION_NEW = "new"
const val LOG_ACTION_DELETE = "delete"
const val LOG_ACTION_MODIFY = "modify"
const val LOG_ACTION_PRINT = "print"
const val LOG_ACTION_REBUILD = "rebuild"
