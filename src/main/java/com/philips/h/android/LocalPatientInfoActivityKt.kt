@file:JvmName("LocalPatientInfoActivityKt")

package com.philips.h.android

/**
 * Intent extra key. The package prefix keeps it apart from other apps' extras.
 */
const val EXTRA_SELECTED_PATIENT_JSON = "com.philips.h.android.EXTRA_SELECTED_PATIENT_JSON"
