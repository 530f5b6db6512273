/*
 * Keeps the hospital name and logo file path as nullable strings in "hospital" preferences.
 */
package com.philips.h.android.util

import splitties.preferences.Preferences

@Suppress("MemberVisibilityCanPrivate")
object HospitalManager : Preferences("hospital") {
    var name by stringOrNullPref("name")
    var logoFilePath by stringOrNullPref("logoFilePath")
}
