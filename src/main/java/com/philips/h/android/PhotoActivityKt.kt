package com.philips.h.android

/**
 * The key text ends in FILE_PATH, singular; refer to it only through this constant.
 */
const val EXTRA_FILE_PATHS = "com.philips.h.android.EXTRA_FILE_PATH"
const val EXTRA_PAGER_CURRENT_ITEM = "com.philips.h.android.EXTRA_PAGER_CURRENT_ITEM"
const val EXTRA_SHOW_AS_EDITOR = "com.philips.h.android.EXTRA_SHOW_AS_EDITOR"
const val EXTRA_EDITED_DATA = "com.philips.h.android.EXTRA_EDITED_DATA"
const val EXTRA_IMAGE_PATHS = "com.philips.h.android.EXTRA_IMAGE_PATHS"
