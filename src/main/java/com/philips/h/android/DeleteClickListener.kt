/*
 * Shows a delete confirmation dialog when the delete control is clicked; Cancel does nothing,
 * while Confirm hands the click to DeleteConfirmListener, which asks the activity to delete the
 * report.
 */
package com.philips.h.android

import android.view.View
import androidx.appcompat.app.AlertDialog

class DeleteClickListener(private val activity: ReportCreateActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        AlertDialog.Builder(activity, R.style.AppAlertDialog)
            .setTitle(R.string.title_confirm_delete)
            .setMessage(activity.run {
                resources.run { getString(R.string.fmt_confirm_delete_this_report) }
            })
            .setNegativeButton(R.string.cancel, NoOpCancelDialogListener)
            .setPositiveButton(R.string.confirm, DeleteConfirmListener(activity))
            .show()
    }
}
