package com.philips.h.android.adapter

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.philips.h.android.R
import com.philips.h.android.entity.ReportImage
import com.philips.kutil.widget.SimpleAdapter2
import kotlinx.android.synthetic.main.item_report_image.view.*

class ReportImageAdapter(
    private val maxSelections: Int,
    private val onItemClick: (ReportImageAdapter, Int) -> Unit
) : SimpleAdapter2<ReportImage>(R.layout.item_report_image) {
  var onImageCheckedChange: (ReportImage) -> Unit = {}

  override fun bindData2(context: Context, itemView: View, position: Int, data: ReportImage) {
    Glide.with(context).load(data.f).into(itemView.img)
    // The previous bind's listener goes first, so setting the check does not change its image.
    itemView.cb.setOnCheckedChangeListener(null)
    itemView.cb.isChecked = data.ck
    // While checking, this item's ck is still false, so the count covers only other items.
    itemView.cb.setOnCheckedChangeListener { it, b ->
      // Refuse a new check once the selection limit is reached
      val ckCount = dataList.count { it.ck }
      if (ckCount >= maxSelections && b) {
        // Unchecking here fires this listener again with false, which stores false and reports the
        // change.
        it.isChecked = false
        return@setOnCheckedChangeListener
      }
      data.ck = b
      onImageCheckedChange(data)
    }
    itemView.setOnClickListener { onItemClick(this@ReportImageAdapter, position) }
  }
}
