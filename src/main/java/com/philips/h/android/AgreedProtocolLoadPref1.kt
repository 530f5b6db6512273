/*
 * A Gson TypeToken subclass that captures the generic type Boolean.
 */
package com.philips.h.android

import com.google.gson.reflect.TypeToken

internal class AgreedProtocolLoadPref1 : TypeToken<Boolean>()
