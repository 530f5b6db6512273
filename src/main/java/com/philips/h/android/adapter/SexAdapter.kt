/*
 * Offers a dropdown list of sex labels, by default the female and male strings from resources,
 * whose typed text never narrows the choices.
 */
package com.philips.h.android.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.philips.h.android.R

class SexAdapter(
    context: Context,
    val items: List<String> = listOf(
        context.resources.getString(R.string.sex_female),
        context.resources.getString(R.string.sex_male)
    ))
    : ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, items) {

    // Never filters: every item is always offered
    override fun getFilter(): Filter {
        // performFiltering ignores the constraint, even a null one, and returns the whole items
        // list and its count, so both entries stay listed.
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val valueSet = FilterResults()
                valueSet.values = items
                valueSet.count = items.size
                return valueSet
            }

            override fun publishResults(constraint: CharSequence?, result: FilterResults?) {
                notifyDataSetChanged()
            }
        }
    }

}
