/*
 * Binds one list row per group of DICOM records, taking the study UID, dates, doctor and patient
 * from the first record and the total size and file counts from the whole group. A click passes
 * the group to onItemClick, or in edit mode toggles the row's position in selections and reports
 * the set. A long click switches into edit mode with that row selected. The show-images button
 * sends the absolute paths of records with one frame to PhotoActivity, or shows a dialog when
 * getSingleFrameImageCount is zero.
 */
package com.philips.h.android.adapter

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.philips.h.android.EXTRA_FILE_PATHS
import com.philips.h.android.PhotoActivity
import com.philips.h.android.R
import com.philips.h.android.util.dicom.DICOM
import com.philips.h.android.util.dicom.getSingleFrameImageCount
import com.philips.kutil.assembleIntent
import com.philips.kutil.widget.SimpleAdapter2
import splitties.resources.color

class DICOMFileAdapter(
    private val onItemClick: (List<DICOM>) -> Unit,
    private val onEditModeChange: (Boolean) -> Unit,
    val onSelectionChange: (Set<Int>) -> Unit
) : SimpleAdapter2<List<DICOM>>(R.layout.item_dicom_file) {

    /**
     * Setting a new value clears selections, rebinds every row so the number and checkbox swap,
     * and then reports the mode; assigning the current value does nothing and fires no callback.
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
     * Holds row positions, not records; it is emptied on every mode change, so outside edit mode
     * it stays empty.
     */
    val selections: HashSet<Int> = hashSetOf()

    override fun bindData2(
        context: Context,
        itemView: View,
        position: Int,
        data: List<DICOM>
    ) {
        itemView.findViewById<LinearLayout>(R.id.viewBg).setBackgroundColor(
            if (position % 2 == 0) Color.TRANSPARENT else context.color(R.color.list_dark)

        )
        itemView.findViewById<TextView>(R.id.tvId).text = (position + 1).toString()
        // Every field read from data[0] needs the group to hold at least one record; an empty list
        // throws here.
        itemView.findViewById<TextView>(R.id.tvName).text = data[0].studyUID

        itemView.findViewById<MaterialCheckBox>(R.id.cb).isChecked =
            selections.contains(position)

        val totalSize = data.sumOf { it.file.length() }
        itemView.findViewById<TextView>(R.id.tvSize).text = fileSize(totalSize)
        itemView.findViewById<TextView>(R.id.tvModifyAt).text = DateFormat.format(
            context.resources.getString(R.string.fmt_file_received_at),
            data[0].file.lastModified()
        )
        itemView.findViewById<TextView>(R.id.tvFileCount).text = context.resources.getString(
            R.string.fmt_file_count,
            data.getSingleFrameImageCount(),
            data.size
        )
        itemView.findViewById<TextView>(R.id.tvDoctor).text = context.resources.getString(
            R.string.fmt_doctor,
            data[0].doctorName ?: context.resources.getString(R.string.def)
        )
        itemView.findViewById<TextView>(R.id.tvPatient).text = context.resources.getString(
            R.string.fmt_patient,
            data[0].patientName ?: context.resources.getString(R.string.def)
        )
        itemView.findViewById<TextView>(R.id.tvStudyAt).text = DateFormat.format(
            context.resources.getString(R.string.fmt_study_date),
            data[0].studyAt
        )
        // INVISIBLE rather than GONE keeps the space of the hidden view, so the row layout does
        // not shift when the mode changes.
        if (isInEditMode) {
            itemView.findViewById<TextView>(R.id.tvId).visibility = View.INVISIBLE
            itemView.findViewById<MaterialCheckBox>(R.id.cb).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tvId).visibility = View.VISIBLE
            itemView.findViewById<MaterialCheckBox>(R.id.cb).visibility = View.INVISIBLE
        }
        itemView.setOnClickListener {
            if (isInEditMode) {
                if (selections.contains(position)) {
                    selections.remove(position)
                } else {
                    selections.add(position)
                }
                itemView.findViewById<MaterialCheckBox>(R.id.cb).isChecked =
                    selections.contains(position)
                // Passes the adapter's own selections set, not a copy, so the receiver also sees
                // later toggles.
                onSelectionChange(selections)
            } else {
                onItemClick(data)
            }
        }
        itemView.setOnLongClickListener {
            if (!isInEditMode) {
                // Switching mode clears selections, so the position must be added after this line;
                // in the other order the pressed row would end up unselected.
                isInEditMode = true
                selections.add(position)
                notifyItemChanged(position)
                onSelectionChange(selections)
            }
            // Returning true consumes the long press, so the ordinary click listener does not also
            // toggle the row.
            true
        }

        itemView.findViewById<MaterialButton>(R.id.viewShowImages).setOnClickListener {
            if (data.getSingleFrameImageCount() > 0) {
                // Only records with exactly one frame are passed, as an array of absolute paths
                // under EXTRA_FILE_PATHS.
                val intent = assembleIntent(EXTRA_FILE_PATHS to data.filter { it.numberOfFrames == 1 }
                    .map { it.file.absolutePath }
                    .toTypedArray())
                intent.setClass(context, PhotoActivity::class.java)
                context.startActivity(intent)
            } else {
                AlertDialog.Builder(context, R.style.AppAlertDialog)
                    .setTitle(R.string.title_no_image)
                    .setMessage(R.string.content_no_image)
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .show()
            }
        }
    }


    /**
     * Uses 1024 as the unit with integer division below MB: 1536 bytes gives "1KB", and 3,145,728
     * bytes gives 3072 KB, which is not under 1024, so the result is "3.00MB".
     */
    private fun fileSize(size: Long): String {
        val k = 1024L
        return when {
            size < k -> {
                "${size}B"
            }
            size / k < k -> {
                "${size / k}KB"
            }
            else -> {
                // size / k has already dropped the leftover bytes, so the MB figure only has KB
                // precision; String.format uses the default locale, so the decimal separator may
                // be a comma.
                String.format("%.2fMB", (size / k).toFloat() / 1024.0f)
            }
        }
    }


}
