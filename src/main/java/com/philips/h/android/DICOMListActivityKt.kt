@file:JvmName("DICOMListActivityKt")

package com.philips.h.android

/**
 * When true, the list acts as a picker for report creation.
 */
const val EXTRA_AS_SELECTOR = "com.philips.h.android.EXTRA_AS_SELECTOR"
