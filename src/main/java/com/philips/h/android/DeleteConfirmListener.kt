/*
 * Positive-button handler of the delete dialog; forwards the click to
 * ReportCreateActivity.deleteReport.
 */
package com.philips.h.android

import android.content.DialogInterface

class DeleteConfirmListener(private val activity: ReportCreateActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.deleteReport()
    }
}
