/*
 * Deletes the report's related files on the IO dispatcher, then its database row, then finishes; a
 * null report skips both.
 */
package com.philips.h.android

import com.philips.h.android.util.db
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReportCreateActivity.deleteReportAndFinish() {
    withContext(Dispatchers.IO) {
        report?.deleteRelatedFiles()
    }
    db.reportDao().delete(report ?: return)
    finish()
}
