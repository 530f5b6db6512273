/*
 * Gson type token that captures LocalPatient for generic-safe deserialization.
 */
package com.philips.h.android

import com.google.gson.reflect.TypeToken
import com.philips.h.android.entity.LocalPatient

class LocalPatientTypeToken : TypeToken<LocalPatient>()
