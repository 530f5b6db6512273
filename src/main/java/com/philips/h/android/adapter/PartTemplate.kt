package com.philips.h.android.adapter

/**
 * Pairs a part name with its list of template strings.
 */
data class PartTemplate(
    val part: String,
    val templates: List<String>
)
