/*
 * Defines one string constant whose value is the package-qualified key.
 */
package com.philips.h.android.util

const val EXTRA_SHOW_AS_SELECTOR = "com.philips.h.android.EXTRA_SHOW_AS_SELECTOR"
