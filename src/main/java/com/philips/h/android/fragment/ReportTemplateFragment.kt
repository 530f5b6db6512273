/*
 * Lists a body part's report templates in a RecyclerView. The adapter is built with the two click
 * callbacks and attached once the view exists. refresh then replaces its list with the templates
 * decoded from the part's stored JSON.
 */
package com.philips.h.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kotson.fromJson
import com.philips.h.android.R
import com.philips.h.android.adapter.PartTemplate
import com.philips.h.android.adapter.ReportTemplateAdapter
import com.philips.h.android.entity.BodyPart
import com.philips.kutil.gson

/**
 * The default body part carries "[]", which decodes to no templates and so an empty list.
 */
class ReportTemplateFragment(val bodyPart: BodyPart = BodyPart(0, "", "[]"), onAddClick: (PartTemplate) -> Unit = {}, onTemplateClick: (PartTemplate, Int) -> Unit = { _, _ -> }) : Fragment(R.layout.fragment_report_template) {

  private val adapter = ReportTemplateAdapter(onAddClick, onTemplateClick)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val rv = requireView().findViewById<RecyclerView>(R.id.rv)
    rv.adapter = adapter
    refresh()
  }

  fun refresh() {
    // Calls made while the fragment is detached do nothing, and onViewCreated runs refresh again
    // once the view exists.
    if (!isAdded) return
    // Clearing first makes repeated refreshes replace the list instead of appending to it.
    adapter.dataList.clear()
    // templatesJson holds a JSON array of strings, each one a serialized PartTemplate
    val templates = gson.fromJson<List<String>>(bodyPart.templatesJson)
    val list = templates.map { gson.fromJson<PartTemplate>(it) }
    adapter.dataList.addAll(list)
    adapter.notifyDataSetChange2()
  }
}
