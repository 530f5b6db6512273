/*
 * Opens PhotoActivity on the tapped image: every image path in the adapter is passed along with
 * the tapped index as the pager's starting item, so the user can swipe through the whole list.
 */
package com.philips.h.android

import android.content.Context
import com.philips.h.android.adapter.ReportImageAdapter
import com.philips.h.android.entity.ReportImage
import com.philips.kutil.assembleIntent

class ReportImageClickListener(private val context: Context) : (ReportImageAdapter, Int) -> Unit {
    override fun invoke(adapter: ReportImageAdapter, index: Int) {
        val paths = adapter.run { dataList.map { it.f }.toTypedArray() }
        assembleIntent(
            EXTRA_IMAGE_PATHS to paths,
            EXTRA_PAGER_CURRENT_ITEM to index
        ).apply {
            setClass(context, PhotoActivity::class.java)
        }.let(context::startActivity)
    }
}
