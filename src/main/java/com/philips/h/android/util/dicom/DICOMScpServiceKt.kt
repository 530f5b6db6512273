package com.philips.h.android.util.dicom

const val ACTION_DICOM_LIST_CHANGE = "com.philips.h.android.ACTION_DICOM_LIST_CHANGE"
