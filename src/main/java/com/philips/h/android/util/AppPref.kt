/*
 * deviceId and loginVerification are nullable strings kept in the "AppPref" preferences.
 * reportTemplateIndex is a plain field held only in memory.
 */
package com.philips.h.android.util

import splitties.preferences.Preferences

object AppPref : Preferences("AppPref") {
  var deviceId by StringOrNullPref("deviceId")
  var loginVerification by StringOrNullPref("loginVerification")
  var reportTemplateIndex = 0
}
