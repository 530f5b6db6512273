package com.philips.h.android.util.dicom

/**
 * Multi-frame files add nothing; others add their own frame count.
 */
fun List<DICOM>.getSingleFrameImageCount(): Int {
    var result = 0
    for (dicom in this)
        result += if (dicom.numberOfFrames > 1) 0 else dicom.numberOfFrames
    return result
}
