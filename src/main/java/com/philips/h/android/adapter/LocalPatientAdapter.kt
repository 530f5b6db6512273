package com.philips.h.android.adapter

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.checkbox.MaterialCheckBox
import com.philips.h.android.R
import com.philips.h.android.entity.LocalPatient
import com.philips.h.android.util.toSexString
import com.philips.kutil.widget.SimpleAdapter2
import splitties.resources.color

class LocalPatientAdapter(
    private val onItemClick: (LocalPatient) -> Unit,
    private val onEditModeChange: (Boolean) -> Unit,
    private val onSelectionChange: (Set<Int>) -> Unit,
) : SimpleAdapter2<LocalPatient>(R.layout.item_local_patient) {

    var isInEditMode = false
        set(value) {
            // Setting the same mode again returns early, so existing selections survive and
            // nothing is redrawn.
            if (field == value) return

            field = value
            // Every mode switch, in either direction, starts from an empty selection.
            selections.clear()
            notifyDataSetChanged()
            onEditModeChange(field)
        }

    /**
     * Keys are adapter positions, not patient ids, so each entry names a row as it is currently
     * bound.
     */
    val selections = hashSetOf<Int>()

    override fun bindData2(
        context: Context,
        itemView: View,
        position: Int,
        data: LocalPatient
    ) {
        itemView.findViewById<LinearLayout>(R.id.viewBg).apply {
            setBackgroundColor(
                if (position % 2 == 0)
                    Color.TRANSPARENT
                else
                    context.color(R.color.list_dark)
            )
        }
        // One-based row number: position 0 shows "1".
        itemView.findViewById<TextView>(R.id.tvId).apply { text = "${position + 1}" }
        itemView.findViewById<TextView>(R.id.tvName).apply { text = data.name }
        itemView.findViewById<TextView>(R.id.tvCardId).apply { text = data.cardId }
        itemView.findViewById<TextView>(R.id.tvDesc).apply {
            // Zero or unset values show the R.string.def placeholder. A birthAt of 0 blanks both
            // age and birth date. A weight of 65.0 shows as "65.0".
            text = context.resources.getString(
                R.string.fmt_local_patient_desc,
                data.sex.toSexString(context) ?: context.resources.getString(R.string.def),
                if (data.birthAt == 0L) context.resources.getString(R.string.def) else data.age.toString(),
                (if (data.height > 0) data.height else null)?.let {
                    String.format("%.1f", it)
                } ?: context.resources.getString(R.string.def),
                (if (data.weight > 0) data.weight else null)?.let {
                    String.format("%.1f", it)
                } ?: context.resources.getString(R.string.def),
                if (data.birthAt == 0L)
                    context.resources.getString(R.string.def)
                else
                    DateFormat.format(context.resources.getString(R.string.fmt_date), data.birthAt)
            )
        }
        if (isInEditMode) {
            itemView.findViewById<MaterialCheckBox>(R.id.cb).apply {
                visibility = View.VISIBLE
                isChecked = selections.contains(position)
            }
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            itemView.findViewById<TextView>(R.id.tvId).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<MaterialCheckBox>(R.id.cb).apply {
                visibility = View.INVISIBLE
                // Unchecked explicitly because recycled views keep their previous state.
                isChecked = false
            }
            itemView.findViewById<TextView>(R.id.tvId).visibility = View.VISIBLE
        }

        itemView.setOnClickListener {
            if (isInEditMode) {
                if (selections.contains(position)) {
                    selections.remove(position)
                } else {
                    selections.add(position)
                }

                // Updates only this checkbox in place instead of rebinding the row.
                itemView.findViewById<MaterialCheckBox>(R.id.cb).apply {
                    isChecked = selections.contains(position)
                }
                // Passes the live set itself, so the listener sees any later changes to it.
                onSelectionChange(selections)
            } else {
                onItemClick(data)
            }
        }

        itemView.setOnLongClickListener {
            if (!isInEditMode) {
                // The setter clears selections, so the pressed row must be added after it; adding
                // it first would be wiped.
                isInEditMode = true
                selections.add(position)
                notifyItemChanged(position)
                onSelectionChange(selections)
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }
}
