/*
 * Lists saved reports newest first, opens committed ones as PDFs and uncommitted ones in the
 * editor, and lets the user select several in edit mode and delete them. The list is reloaded from
 * the report DAO on every resume. Changes to the data, the edit mode or the selection all go
 * through notifyReportCountChange, which keeps the toolbar subtitle and the empty-state label in
 * line with the adapter.
 */
package com.philips.h.android

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.philips.h.android.adapter.ReportAdapter
import com.philips.h.android.fragment.AppToolbar
import com.philips.h.android.util.db
import com.philips.kutil.assembleIntent
import kotlinx.android.synthetic.main.activity_report.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportActivity : AppCompatActivity() {

    private val mainScope by lazy { MainScope() }

    // Callbacks: item click, edit mode toggled, selection changed
    private val adapter = ReportAdapter({ report ->
        if (report.isCommitted) {
            startActivity(
                assembleIntent(
                    EXTRA_REPORT_NUM to report.reportNum
                ).apply { setClass(this@ReportActivity, ReportPdfActivity::class.java) }
            )
        } else {
            startActivity(
                assembleIntent(
                    EXTRA_REPORT_NUM to report.reportNum
                ).apply { setClass(this@ReportActivity, ReportCreateActivity::class.java) }
            )
        }
    }, { enabled ->
        notifyReportCountChange()
        // The delete button is visible only while edit mode is on.
        if (enabled) {
            viewDelete.show()
        } else {
            viewDelete.hide()
        }
    }, {
        notifyReportCountChange()
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        viewDelete.hide()
        viewAdd.setOnClickListener {
            startActivity(
                assembleIntent(
                    EXTRA_AS_SELECTOR to true
                ).apply { setClass(this@ReportActivity, DICOMListActivity::class.java) }
            )
        }
        viewDelete.setOnClickListener {
            // Selections hold positions in dataList, so they are turned into report objects before
            // the dialog opens; selections {0, 2} give two reports and a message showing 2.
            val reports = adapter.selections.map { adapter.dataList[it] }
            if (reports.isNotEmpty()) {
                AlertDialog.Builder(this, R.style.AppAlertDialog)
                    .setTitle(R.string.title_confirm_delete)
                    .setMessage(getString(R.string.fmt_confirm_delete_report, reports.size))
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        mainScope.launch {
                            reports.forEach {
                                // Each report's files are removed on the IO dispatcher, one after
                                // another, and the database rows are deleted only after all of
                                // them.
                                withContext(Dispatchers.IO) {
                                    it.deleteRelatedFiles()
                                }
                            }
                            db.reportDao()
                                .delete(*reports.toTypedArray())
                            // The list is trimmed in memory instead of being reloaded from the
                            // database.
                            adapter.dataList.removeAll(reports)
                            adapter.notifyDataSetChanged()
                            adapter.isInEditMode = false
                        }
                    }
                    .show()
            }
        }
        rv.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        mainScope.launch {
            // Clearing before refilling avoids duplicates when the screen resumes after another
            // screen has added or changed reports.
            adapter.dataList.clear()
            adapter.dataList += db.reportDao().getAll()
                .sortedByDescending { it.createAt }
            adapter.notifyDataSetChanged()
            notifyReportCountChange()
        }
    }

    override fun onBackPressed() {
        // Back first leaves edit mode and closes the screen only on a second press.
        if (adapter.isInEditMode) {
            adapter.isInEditMode = false
        } else {
            super.onBackPressed()
        }
    }

    private fun notifyReportCountChange() {
        (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar)
            .subtitle = if (adapter.dataList.isEmpty()) {
            null
        } else if (adapter.isInEditMode) {
            getString(R.string.fmt_selected_report, adapter.selections.size, adapter.dataList.size)
        } else {
            getString(R.string.fmt_report_count, adapter.dataList.size)
        }
        tvEmpty.visibility = if (adapter.dataList.size != 0) {
            // INVISIBLE hides the empty label but keeps its layout space.
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

}
