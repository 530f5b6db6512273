/*
 * Shows one row per PartTemplate, each with a nested TemplateAdapter list of its templates, kept
 * in innerAdapters at the row's index. Call notifyDataSetChange2 after changing dataList and
 * before rows bind. Taps on the add icon and on templates go out through the constructor
 * callbacks.
 */
package com.philips.h.android.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.philips.h.android.R
import com.philips.kutil.widget.SimpleAdapter2

class ReportTemplateAdapter(
    private val onAddClick: (PartTemplate) -> Unit,
    private val onTemplateClick: (PartTemplate, Int) -> Unit
) : SimpleAdapter2<PartTemplate>(R.layout.item_report_template) {

    /**
     * Only grows; entries past the size of dataList are kept and reused if rows come back.
     */
    private val innerAdapters = mutableListOf<TemplateAdapter>()

    override fun bindData2(context: Context, itemView: View, dataIndex: Int, data: PartTemplate) {
        val divider = itemView.findViewById<View>(R.id.divider)
        divider.visibility = if (dataIndex == 0) View.INVISIBLE else View.VISIBLE

        val tvBodyParName = itemView.findViewById<TextView>(R.id.tvBodyParName)
        tvBodyParName.text = data.part

        val rv = itemView.findViewById<RecyclerView>(R.id.rv)
        // Throws if notifyDataSetChange2 has not yet made an adapter for this index.
        rv.adapter = innerAdapters[dataIndex]

        val tvEmpty = itemView.findViewById<TextView>(R.id.tvEmpty)
        tvEmpty.visibility =
            if (innerAdapters[dataIndex].dataList.isEmpty()) View.VISIBLE else View.INVISIBLE

        val viewAddTemplate = itemView.findViewById<ImageView>(R.id.viewAddTemplate)
        viewAddTemplate.setOnClickListener { onAddClick(data) }
    }

    /** Syncs the inner template adapters with the current data, creating missing ones. */
    fun notifyDataSetChange2() {
        // Reuses the adapter at each index. A new adapter's click lambda reads dataList[index] at
        // tap time, so it reports the part now at that row.
        dataList.forEachIndexed { index, _ ->
            val adapter = innerAdapters.getOrNull(index) ?: TemplateAdapter { itemIndex ->
                onTemplateClick(dataList[index], itemIndex)
            }.also { innerAdapters.add(it) }
            adapter.dataList.clear()
            adapter.dataList.addAll(dataList[index].templates)
        }
        notifyDataSetChanged()
    }

}
