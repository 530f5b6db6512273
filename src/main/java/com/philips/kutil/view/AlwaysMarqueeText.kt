/*
 * Makes a one-line text view scroll its text without end: reporting itself as always focused lets
 * the marquee run without real focus, and a repeat limit of -1 means no limit.
 */
package com.philips.kutil.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A single-line text that scrolls as a marquee whether or not it has focus. */
class AlwaysMarqueeText(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }

    override fun isFocused() = true
}
