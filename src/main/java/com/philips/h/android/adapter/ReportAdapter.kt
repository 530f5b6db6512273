/*
 * Binds Report rows with two modes: in normal mode a tap passes the report to onItemClick, and a
 * long press switches to edit mode, where taps toggle row positions in the shared selections set.
 * Switching mode clears the selections and rebinds every row, and each selection change is
 * reported through onSelectionChange. Committed reports cannot be selected and show a print action
 * that opens ReportPdfActivity, while every row offers a rebuild action that first looks up the
 * report's DICOM study by studyUID before opening ReportCreateActivity.
 */
package com.philips.h.android.adapter

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.philips.h.android.EXTRA_DICOM_FILE_PATH
import com.philips.h.android.EXTRA_REPORT_NUM
import com.philips.h.android.R
import com.philips.h.android.ReportCreateActivity
import com.philips.h.android.ReportPdfActivity
import com.philips.h.android.entity.Report
import com.philips.h.android.util.dicom.DICOMFileManager
import com.philips.kutil.assembleIntent
import com.philips.kutil.widget.SimpleAdapter2
import kotlinx.android.synthetic.main.item_report.view.*
import splitties.resources.color
import splitties.toast.longToast

class ReportAdapter(
    private val onItemClick: (Report) -> Unit,
    private val onEditModeChange: (Boolean) -> Unit,
    internal val onSelectionChange: (Set<Int>) -> Unit
) : SimpleAdapter2<Report>(R.layout.item_report) {
  /**
   * The setter ignores same-value assignments, so selections are cleared only on a real mode
   * switch, and onEditModeChange fires after the rows are rebound.
   */
  var isInEditMode: Boolean = false
    set(value) {
      if (field == value) return
      field = value
      selections.clear()
      notifyDataSetChanged()
      onEditModeChange(field)
    }
  /**
   * Holds the adapter positions of checked rows, not report numbers.
   */
  val selections = HashSet<Int>()

  override fun bindData2(context: Context, itemView: View, position: Int, data: Report) {
    itemView.viewBg.setBackgroundColor(
        when {
          // Alternating shading: positions 0, 2, 4 stay transparent and 1, 3, 5 get list_dark.
          position % 2 == 0 -> Color.TRANSPARENT
          else          -> context.color(R.color.list_dark)
        }
    )
    itemView.tvId.text = (position + 1).toString()
    itemView.cb.isEnabled = !data.isCommitted
    if (isInEditMode) {
      itemView.tvId.visibility = View.INVISIBLE
      itemView.cb.visibility = View.VISIBLE
      // A committed row never shows as checked, even if its position is in the set.
      itemView.cb.isChecked = !data.isCommitted && selections.contains(position)
    } else {
      itemView.tvId.visibility = View.VISIBLE
      itemView.cb.visibility = View.INVISIBLE
      itemView.cb.isChecked = false
    }
    itemView.tvReportNum.text = context.resources.getString(R.string.fmt_report_num, data.reportNum)
    itemView.tvReportInfo.text = context.resources.getString(
        if (data.isCommitted) R.string.fmt_report_info_committed else R.string.fmt_report_info,
        data.patientName, data.doctorName,
        DateFormat.format("yyyy/MM/dd HH:mm:ss", data.createAt),
        DateFormat.format("yyyy/MM/dd HH:mm:ss", data.modifyAt)
    )
    itemView.tvCommitted.visibility = if (data.isCommitted) View.VISIBLE else View.INVISIBLE
    itemView.viewPrint.visibility = if (!data.isCommitted) View.GONE else View.VISIBLE
    itemView.viewCopy.setOnClickListener {
      // Rebuilding needs the DICOM file whose studyUID matches the report; without one, a dialog
      // is shown and nothing is launched.
      val dicom = DICOMFileManager.getDicomList().firstOrNull { it.studyUID == data.studyUID } ?: run {
        AlertDialog.Builder(context, R.style.AppAlertDialog)
          .setTitle(R.string.title_dicom_not_found)
          .setMessage(R.string.content_dicom_not_found)
          .setNegativeButton(R.string.cancel) { _, _ -> }
          .show()
        return@setOnClickListener
      }
      AlertDialog.Builder(context, R.style.AppAlertDialog)
        .setTitle(R.string.title_rebuild)
        .setMessage(R.string.content_rebuild)
        .setPositiveButton(R.string.title_rebuild) { _, _ ->
          context.startActivity(assembleIntent(
            EXTRA_DICOM_FILE_PATH to dicom.file.absolutePath,
            EXTRA_REPORT_NUM to data.reportNum
          ).setClass(context, ReportCreateActivity::class.java))
        }
        .setNegativeButton(R.string.cancel) { _, _ -> }
        .show()
    }
    itemView.viewPrint.setOnClickListener {
      context.startActivity(assembleIntent(EXTRA_REPORT_NUM to data.reportNum)
          .setClass(context, ReportPdfActivity::class.java))
    }
    itemView.setOnClickListener {
      if (isInEditMode) {
        when {
          // An already selected position is removed first, so deselection works whatever the
          // committed state; an unselected committed row only gets a toast.
          selections.contains(position) -> selections.remove(position)
          data.isCommitted          -> context.longToast(R.string.cannot_delete_committed_report)
          else                      -> selections.add(position)
        }
        // Sets the checkbox directly instead of rebinding the row.
        itemView.cb.isChecked = selections.contains(position)
        onSelectionChange(selections)
      } else
      onItemClick(data)
    }
    itemView.setOnLongClickListener {
      if (!isInEditMode) {
        // Entering edit mode clears selections and rebinds all rows first, so the long-pressed row
        // becomes the only selection.
        isInEditMode = true
        when {
          data.isCommitted -> context.longToast(R.string.cannot_delete_committed_report)
          else             -> selections.add(position)
        }
        notifyItemChanged(position)
        onSelectionChange(selections)
      }
      // Returning true consumes the long press, so no click is delivered after it.
      true
    }
  }
}
