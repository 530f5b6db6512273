/*
 * Compresses each bitmap to a JPEG file and wraps its path in a ReportImage; the shared counter
 * checks only the first MAX_SELECTION_COUNT, so with a counter at zero images 1 to 6 are checked
 * and the 7th onward are not.
 */
package com.philips.h.android

import android.graphics.Bitmap
import com.philips.h.android.entity.ReportImage
import com.philips.kutil.compressToFile
import kotlin.jvm.internal.Ref

suspend fun ReportCreateActivity.reportImagesFrom(images: ArrayList<Bitmap>, checked: Ref.IntRef): List<ReportImage> {
    return images.map { bitmap ->
        val file = bitmap.compressToFile(this, Bitmap.CompressFormat.JPEG)
        ReportImage(file.absolutePath, ++checked.element <= MAX_SELECTION_COUNT)
    }
}
