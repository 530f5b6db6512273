/*
 * Gson type token preserving the generic List<ReportImage> element type.
 */
package com.philips.h.android

import com.google.gson.reflect.TypeToken
import com.philips.h.android.entity.ReportImage

class ReportImageListTypeToken :
    TypeToken<List<ReportImage>>()
