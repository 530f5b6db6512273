/*
 * Builds the report image adapter, passing MAX_SELECTION_COUNT and a click handler that opens the
 * tapped image in PhotoActivity.
 */
package com.philips.h.android

import com.philips.h.android.adapter.ReportImageAdapter

class ReportImageAdapterFactory(private val activity: ReportCreateActivity) : () -> ReportImageAdapter {
    override fun invoke(): ReportImageAdapter {
        return ReportImageAdapter(MAX_SELECTION_COUNT, ReportImageClickListener(activity))
    }
}
