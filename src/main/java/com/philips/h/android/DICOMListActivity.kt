/*
 * Lists the DICOM files on the device grouped into one entry per study, and lets the user start a
 * report from a study or delete selected studies. refresh() loads the files from DICOMFileManager,
 * groups them by study UID, orders the groups by a stored preference and hands them to the
 * adapter. The adapter's click, edit-mode and selection callbacks drive the report dialogs, the
 * delete button and the toolbar subtitle. When launched with EXTRA_AS_SELECTOR, the screen also
 * acts as a study picker. Finishing a scan or picking a sort order reloads the list and leaves
 * edit mode.
 */
package com.philips.h.android

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.philips.h.android.adapter.DICOMFileAdapter
import com.philips.h.android.fragment.AppToolbar
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.h.android.util.dicom.getSingleFrameImageCount
import com.philips.h.android.widget.ScanActivity
import com.philips.kutil.assembleIntent
import com.philips.kutil.savePref
import kotlinx.android.synthetic.main.activity_dicom_list.*

const val EXTRA_AS_SELECTOR = "com.philips.h.android.EXTRA_AS_SELECTOR"

class DICOMListActivity : ScanActivity() {
    /**
     * Read lazily because the launching intent is not yet attached while property initializers
     * run.
     */
    private val showAsSelector by lazy { intent.getBooleanExtra(EXTRA_AS_SELECTOR, false) }
    /**
     * Each adapter item is one study's list of files, so f is a group and f[0] is its first file.
     */
    private val adapter = DICOMFileAdapter(
        onItemClick = { f ->
            if (showAsSelector) {
                // Enough single-frame images: go straight to report creation
                if (f.getSingleFrameImageCount() > 2) {
                    // Because refresh sorts files by modification time before grouping, f[0] is
                    // the study's most recently modified file.
                    val intent = assembleIntent(EXTRA_DICOM_FILE_PATH to f[0].file.absolutePath)
                    intent.setClass(this, ReportCreateActivity::class.java)
                    startActivity(intent)
                    // Only this direct path closes the picker; the dialog path below leaves it
                    // open.
                    finish()
                } else {
                    // With 0 images the no-image message is shown, with 1 or 2 the second message,
                    // yet Create is offered either way.
                    AlertDialog.Builder(this, R.style.AppAlertDialog)
                        .setTitle(R.string.report_create)
                        .setMessage(
                            if (f.getSingleFrameImageCount() < 1) R.string.content_no_image else R.string.content_create_report_2
                        )
                        .setPositiveButton(R.string.create) { _, _ ->
                            val intent = assembleIntent(EXTRA_DICOM_FILE_PATH to f[0].file.absolutePath)
                            intent.setClass(this, ReportCreateActivity::class.java)
                            startActivity(intent)
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->

                        }
                        .show()
                }
                // Returning here keeps the general dialog below from also appearing in selector
                // mode.
                return@DICOMFileAdapter
            }

            AlertDialog.Builder(this, R.style.AppAlertDialog)
                .setTitle(R.string.report_create)
                .setMessage(
                    when {
                        // For example, 3 images pick content_create_report, 1 or 2 pick
                        // content_create_report_2, and 0 falls through to content_no_image.
                        f.getSingleFrameImageCount() > 2 -> R.string.content_create_report
                        f.getSingleFrameImageCount() >= 1 -> R.string.content_create_report_2
                        else -> R.string.content_no_image
                    }
                )
                .setPositiveButton(R.string.create) { _, _ ->
                    val intent = assembleIntent(EXTRA_DICOM_FILE_PATH to f[0].file.absolutePath)
                    intent.setClass(this, ReportCreateActivity::class.java)
                    startActivity(intent)
                }
                .setNegativeButton(R.string.cancel) { _, _ ->

                }
                .show()
        },
        onEditModeChange = { mode ->
            if (mode) viewDelete.show() else viewDelete.hide()
            refreshSubtitle()
        },
        onSelectionChange = {
            refreshSubtitle()
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dicom_list)

        if (showAsSelector) {
            (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).setTitleResource(R.string.dicom_list_selector)
        }

        rv.adapter = adapter
        refresh()

        // Shown only while the adapter is in edit mode, through onEditModeChange.
        viewDelete.hide()
        viewDelete.setOnClickListener {
            // With nothing selected, no confirmation dialog is shown.
            if (adapter.selections.isEmpty()) return@setOnClickListener
            // Collects every file of every selected study that still exists on disk; its size is
            // the count shown in the confirmation.
            val rm = adapter.selections.map { adapter.dataList[it] }.flatten().map { it.file }.filter { it.exists() }
            AlertDialog.Builder(this, R.style.AppAlertDialog)
                .setTitle(R.string.title_confirm_delete)
                .setMessage(resources.getString(R.string.fmt_confirm_delete_dicom_file, rm.size))
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .setPositiveButton(R.string.confirm) { _, _ ->
                    adapter.selections.map { adapter.dataList[it] }.forEach {
                        // Groups are found by value rather than by selected position, because each
                        // removal shifts the positions of later rows.
                        val index = adapter.dataList.indexOf(it)
                        if (index >= 0) {
                            adapter.dataList.removeAt(index)
                            adapter.notifyItemRemoved(index)
                        }
                    }
                    // Edit mode is turned off only after the rows are gone.
                    adapter.isInEditMode = false
                    // Files are deleted from disk after the list has been updated.
                    rm.forEach(DICOMFileManager::deleteDicomFile)
                }
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_dicom_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSortByReceivedAt -> {
                // Refresh reads this key: true orders studies by receive time, false by study
                // time.
                savePref("dicomListSortByReceivedAt", true)
                refresh()
            }
            R.id.actionSortByStudyAt -> {
                savePref("dicomListSortByReceivedAt", false)
                refresh()
            }
        }
        // Super is called even for the handled sort items, so its result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onScanFinish() {
        refresh()
    }

    override fun onBackPressed() {
        // Back first leaves edit mode and only closes the screen when edit mode is already off.
        if (adapter.isInEditMode) {
            adapter.isInEditMode = false
            return
        }
        super.onBackPressed()
    }

    private fun refresh() {
        val preference = getSharedPreferences("${packageName}_pref.xml", MODE_PRIVATE)
        // When unset, the list is sorted by receive time.
        val sortByReceivedAt = preference.getBoolean("dicomListSortByReceivedAt", true)
        adapter.isInEditMode = false
        adapter.dataList.clear()
        // groupBy keeps the first-seen order, so each group starts with its newest file. Empty
        // groups are dropped, then groups are ordered newest-first by that first file's
        // modification time or its study time.
        adapter.dataList.addAll(
            DICOMFileManager.getDicomList()
                .sortedByDescending { it.file.lastModified() }
                .groupBy { it.studyUID }
                .map { it.value }
                .filter { it.isNotEmpty() }
                .sortedByDescending { if (sortByReceivedAt) it[0].file.lastModified() else it[0].studyAt }
        )
        adapter.notifyDataSetChanged()
        // INVISIBLE keeps the empty label's layout space reserved.
        tvEmpty.visibility = if (adapter.dataList.isEmpty()) View.VISIBLE else View.INVISIBLE

        refreshSubtitle()
    }

    private fun refreshSubtitle() {
        (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar).subtitle = if (adapter.isInEditMode) {
            // For example, two selected studies of 3 and 2 files out of 10 files in total give 5
            // of 10.
            resources.getString(R.string.fmt_selected_dicom, adapter.selections.sumBy { adapter.dataList[it].size }, adapter.dataList.sumBy { it.size })
        } else if (adapter.dataList.isEmpty()) {
            // A null subtitle clears it when there are no files.
            null
        } else {
            resources.getString(R.string.fmt_dicom_count, adapter.dataList.sumBy { it.size })
        }
    }
}
