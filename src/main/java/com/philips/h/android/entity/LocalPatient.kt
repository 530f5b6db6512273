package com.philips.h.android.entity

/**
 * birthAt is epoch milliseconds; unset sex is -1, height and weight 0f.
 */
data class LocalPatient(
    var id: Long,
    val name: String,
    val sex: Int = -1,
    val birthAt: Long,
    val cardId: String,
    val height: Float = 0f,
    val weight: Float = 0f
) {
    // Whole years since birthAt, counting 365-day years
    val age get() = ((System.currentTimeMillis() - birthAt) / (1000L * 60 * 60 * 24 * 365))
}
