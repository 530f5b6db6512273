/*
 * Validates a Material TextInputLayout against two rules in a fixed order: a hint ending in '*'
 * marks the field required, so blank text fails, and with the counter enabled, text longer than
 * counterMaxLength fails. check returns the first failing rule as an InputLayoutError and can set
 * the layout's error text. verboseCheck applies the same rules but returns a message string
 * instead.
 */
package com.philips.h.android.util

import com.google.android.material.textfield.TextInputLayout
import com.philips.h.android.R

object InputLayoutChecker {
    /**
     * 检测 TextInputLayout 的输入是否合法
     * @param inputLayout 要检测的 Layout
     * @return 检测到的第一个错误类型，若无错误则返回 null
     */
    fun check(inputLayout: TextInputLayout, showError: Boolean = true): InputLayoutError? {
        // A layout with no EditText returns NoTextView and leaves the error text untouched.
        val field = inputLayout.editText ?: return InputLayoutError.NoTextView
        // Null text counts as empty, so a required field with null text reports Blank.
        val inputText = field.text?.toString() ?: ""
        val hint = inputLayout.hint
        // Whitespace-only input is tested for Blank first, so "   " in a required field with a
        // counter max of 2 reports Blank, not OverLength.
        when {
            /* 验证非空（提示文本以“*”结尾的表示必填） */
            hint != null && hint.endsWith('*') && inputText.isBlank() -> {
                // With showError false the error is still returned, but the current error text is
                // left as it is.
                if (showError) {
                    inputLayout.error = inputLayout.context.resources.getString(R.string.cannot_be_empty)
                }
                return InputLayoutError.Blank
            }

            /* 验证输入的字符长度是否超出上限 */
            inputLayout.isCounterEnabled && inputText.length > inputLayout.counterMaxLength -> {
                if (showError) {
                    inputLayout.error = inputLayout.context.resources.getString(R.string.input_too_long)
                }
                return InputLayoutError.OverLength
            }

            else -> inputLayout.error = ""
        }
        // This line is reached only when both rules pass, and the else branch has already cleared
        // the error text even if showError is false.
        return null
    }

    /**
     * 给出当前字段的错误原因
     * @param inputLayout 要检测的 Layout
     * @return 检测到的错误原因，若无错误则返回空字符串
     */
    fun verboseCheck(inputLayout: TextInputLayout): String {
        // Unlike check, a layout without an EditText throws here.
        val field = inputLayout.editText!!
        val inputText = field.text?.toString() ?: ""
        val hint = inputLayout.hint
        // A hint of "Name*" becomes "Name", which prefixes the message.
        val verboseName = hint?.let { if (it.endsWith('*')) it.dropLast(1) else it }
        return when {
            /* 验证非空（提示文本以“*”结尾的表示必填） */
            hint != null && hint.endsWith('*') && inputText.isBlank() ->
                verboseName.toString() + inputLayout.context.resources.getString(R.string.cannot_be_empty_verbose)

            /* 验证输入的字符长度是否超出上限 */
            inputLayout.isCounterEnabled && inputText.length > inputLayout.counterMaxLength ->
                verboseName.toString() + inputLayout.context.resources.getString(R.string.input_too_long_verbose)

            else -> ""
        }
    }
}
