package com.philips.h.android

/**
 * Upper limit on checked images; both reportImagesFrom and the adapter use it.
 */
const val MAX_SELECTION_COUNT = 6

const val EXTRA_REPORT_NUM = "com.philips.h.android.EXTRA_REPORT_NUM"
const val EXTRA_DICOM_FILE_PATH = "com.philips.h.android.EXTRA_DICOM_FILE_PATH"

const val ACTION_SELECT_DOCTOR = 0x01
const val ACTION_SELECT_PATIENT = 0x02
const val ACTION_SELECT_SEEN_TEMPLATE = 0x0B
const val ACTION_SELECT_DESC_TEMPLATE = 0x0C
const val ACTION_FILL_DATA_WITH_EDITOR = 0x0D
const val ACTION_PRINT = 0x15
