/*
 * Sets each template string as the text of its row, which must itself be a TextView, and passes
 * the tapped row's index to onItemClick.
 */
package com.philips.h.android.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.philips.h.android.R
import com.philips.kutil.widget.SimpleAdapter2

internal class TemplateAdapter(
    private val onItemClick: (Int) -> Unit
) : SimpleAdapter2<String>(R.layout.item_template) {

    override fun bindData2(context: Context, itemView: View, dataIndex: Int, data: String) {
        (itemView as TextView).text = data

        itemView.setOnClickListener { onItemClick(dataIndex) }
    }

}
