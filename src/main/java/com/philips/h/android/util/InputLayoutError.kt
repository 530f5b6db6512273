package com.philips.h.android.util

/**
 * Results of InputLayoutChecker.check. A null result there means no error.
 */
enum class InputLayoutError {
    /**
     * 字段不为空，但输入为空白
     */
    Blank,

    /**
     * 字段上限小于输入文本长度
     */
    OverLength,

    /**
     * TextInputLayout 中没有 EditText
     */
    NoTextView
}
