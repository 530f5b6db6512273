/*
 * Mutable data class holding a string and a boolean, compared by value.
 */
package com.philips.h.android.entity

data class ReportImage(var f: String, var ck: Boolean)
