package com.philips.h.android

/**
 * Extra keys carry the package prefix so they won't clash with other extras.
 */
const val EXTRA_SHOW_AS_TEMPLATE_SELECTOR = "com.philips.h.android.EXTRA_SHOW_AS_TEMPLATE_SELECTOR"

const val EXTRA_SELECTED_TEMPLATE = "com.philips.h.android.EXTRA_SELECTED_TEMPLATE"
