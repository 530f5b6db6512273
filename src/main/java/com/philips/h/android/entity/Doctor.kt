/*
 * Data class for a doctor; only the id can be reassigned.
 */
package com.philips.h.android.entity

data class Doctor(
    var id: Long,
    val name: String,
    val department: String
)
