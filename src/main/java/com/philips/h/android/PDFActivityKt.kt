package com.philips.h.android

/**
 * Intent extra keys read by PDFActivity; senders must use these exact strings.
 */
const val EXTRA_TITLE = "com.philips.h.android.EXTRA_TITLE"
const val EXTRA_ASSET_NAME = "com.philips.h.android.EXTRA_ASSET_NAME"
