/*
 * Gson type token that captures the Doctor type for deserialization.
 */
package com.philips.h.android

import com.google.gson.reflect.TypeToken
import com.philips.h.android.entity.Doctor

class DoctorTypeToken : TypeToken<Doctor>()
