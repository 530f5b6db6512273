/*
 * Binds each Doctor to a striped row that shows its number, name and department. A click passes
 * the doctor to onItemClick, or in edit mode toggles the row's position in selections and reports
 * the set. A long click enters edit mode with that row selected.
 */
package com.philips.h.android.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.checkbox.MaterialCheckBox
import com.philips.h.android.R
import com.philips.h.android.entity.Doctor
import com.philips.kutil.widget.SimpleAdapter2
import splitties.resources.color

class DoctorAdapter(
    private val onItemClick: (Doctor) -> Unit,
    private val onEditModeChange : (Boolean) -> Unit,
    val onSelectionChange :(Set<Int>) -> Unit
) : SimpleAdapter2<Doctor>(R.layout.item_doctor) {


    /**
     * A change clears selections, rebinds every row and then reports the new mode; assigning the
     * current value is ignored.
     */
    var isInEditMode: Boolean = false
        set(value) {
            if (field ==value) return
            field = value
            selections.clear()
            notifyDataSetChanged()
            onEditModeChange(field)
        }

    /**
     * Positions of checked rows, emptied whenever the mode changes.
     */
    val selections :HashSet<Int> = hashSetOf()

    override fun bindData2(context: Context, itemView: View, position: Int, data: Doctor) {
        itemView.findViewById<LinearLayout>(R.id.viewBg).setBackgroundColor(
            if (position % 2 ==0) Color.TRANSPARENT else context.color(R.color.list_dark)
        )
        itemView.findViewById<TextView>(R.id.tvId).text  = (position +1).toString()
        itemView.findViewById<TextView>(R.id.tvName).text  = data.name
        itemView.findViewById<TextView>(R.id.tvDepartment).text  = data.department

        if (isInEditMode){
            itemView.findViewById<TextView>(R.id.tvId).visibility = View.INVISIBLE
            itemView.findViewById<MaterialCheckBox>(R.id.cb).visibility  = View.VISIBLE
            itemView.findViewById<MaterialCheckBox>(R.id.cb).isChecked = selections.contains(position)
        } else {
            itemView.findViewById<TextView>(R.id.tvId).visibility = View.VISIBLE
            itemView.findViewById<MaterialCheckBox>(R.id.cb).visibility  = View.INVISIBLE
            // Outside edit mode the checkbox is forced unchecked as well as hidden, so a row view
            // bound earlier with a check shows none.
            itemView.findViewById<MaterialCheckBox>(R.id.cb).isChecked = false
        }
        itemView.setOnClickListener {
            if (isInEditMode){
                if (selections.contains(position)){
                    selections.remove(position)
                } else {
                    selections.add(position)
                }
                itemView.findViewById<MaterialCheckBox>(R.id.cb).isChecked = selections.contains(position)
                onSelectionChange(selections)
            } else {
                onItemClick(data)
            }
        }
        itemView.setOnLongClickListener {
            if (!isInEditMode){
                // Entering edit mode clears selections, so the pressed position is added
                // afterwards; notifyItemChanged then rebinds this row so its box appears checked.
                isInEditMode = true
                selections.add(position)
                notifyItemChanged(position)
                onSelectionChange(selections)
            }
            // Consuming the long press keeps the click listener from also toggling the row that
            // was just selected.
            true
        }
    }





}
