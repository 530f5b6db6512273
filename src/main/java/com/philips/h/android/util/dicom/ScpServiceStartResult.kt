/*
 * Holds the readable address and bound port returned by DICOMScpService.start().
 */
package com.philips.h.android.util.dicom

data class ScpServiceStartResult (
    val ipReadable: String,
    val port: Int
)
