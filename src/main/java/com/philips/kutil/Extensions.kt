/*
 * Small helpers for Android code: JSON checks with one shared Gson, building intents and
 * preferences, keyboard and text-change wiring, receiver registration and saving bitmaps to files.
 * Java sees the file as KUtil, and the plain functions that wrap an extension for Java carry a
 * @JvmName so that their static form does not clash with the extension of the same name.
 */
@file:JvmName("KUtil")

package com.philips.kutil

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.WindowCompat
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File

/** One Gson for the whole app. */
val gson: Gson = Gson()

/** True when the text parses as a JSON object or array; null and blank are not JSON. */
fun String?.isJSON(): Boolean {
    if (isNullOrBlank()) return false
    return try {
        // JsonParser throws on malformed text, which the catch turns into false; a well-formed
        // primitive parses but fails the check, so [1] gives true and 7 gives false.
        JsonParser.parseString(this).let { it.isJsonObject || it.isJsonArray }
    } catch (e: Exception) {
        false
    }
}

/**
 * The extension above compiles to a static isJSON(String), the same JVM signature as this
 * function, so this one needs another name.
 */
@JvmName("isJSONOf")
fun isJSON(s: String?): Boolean = s.isJSON()

/** An intent holding the given extras; the caller sets the target class. */
fun assembleIntent(vararg extras: Pair<String, Any?>): Intent {
    val bundle = Bundle()
    for ((key, value) in extras) {
        when (value) {
            // A null value still adds the key, as a null String. String is checked before
            // CharSequence so that plain strings stay Strings; array elements become strings
            // through toString, with nulls kept, and any other type, such as a Long, throws.
            null -> bundle.putString(key, null)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Int -> bundle.putInt(key, value)
            is Array<*> -> bundle.putStringArray(key, value.map { it?.toString() }.toTypedArray())
            else -> throw IllegalArgumentException("Unsupported extra $key: ${value.javaClass}")
        }
    }
    return Intent().putExtras(bundle)
}

/** Stores a value in the app's own preference file, "${packageName}_pref.xml", that its readers open. */
fun Context.savePref(key: String, value: Any?) {
    // null removes the key, a Boolean is stored as a boolean and anything else as its toString, so
    // an Int 3 must be read back as the string "3"; apply writes to disk without blocking.
    val editor = getSharedPreferences("${packageName}_pref.xml", Context.MODE_PRIVATE).edit()
    when (value) {
        null -> editor.remove(key)
        is Boolean -> editor.putBoolean(key, value)
        else -> editor.putString(key, value.toString())
    }
    editor.apply()
}

@JvmName("savePrefOf")
fun savePref(context: Context, key: String, value: Any?) = context.savePref(key, value)

/** The activity's content frame, or null before setContentView. */
val Activity.contentView: View?
    get() = findViewById<View>(android.R.id.content)

@JvmName("contentViewOf")
fun getContentView(activity: Activity): View? = activity.contentView

/**
 * The property getter and the function above both compile to getContentView(Activity), so each
 * wrapper gets its own JVM name.
 */
@JvmName("activityContentView")
fun Activity.getContentView(): View? = contentView

fun TextView.onTextChange(onChange: (String) -> Unit) = onEditableChange { onChange(it.toString()) }

/**
 * Each call adds one more watcher and none is removed; the Editable passed on is the live text, so
 * it changes with later edits.
 */
fun TextView.onEditableChange(onChange: (Editable) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) = onChange(s)
    })
}

/** Lays the content out behind the status and navigation bars. */
fun Activity.immersion() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
}

fun Activity.showKeyboard(view: View) {
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("showKeyboardOf")
fun showKeyboard(activity: Activity, view: View) = activity.showKeyboard(view)

fun Activity.hideKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/** Registers a receiver of the app's own broadcasts of this action. */
fun Context.registerReceiver(action: String, onReceive: (Intent) -> Unit): BroadcastReceiver {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onReceive(intent)
    }
    // From API 33 the flag is passed so that other apps cannot send to the receiver; older
    // releases take no flag.
    if (Build.VERSION.SDK_INT >= 33) {
        registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
    } else {
        registerReceiver(receiver, IntentFilter(action))
    }
    return receiver
}

fun Context.safeUnregisterReceiver(receiver: BroadcastReceiver?) {
    // A receiver that is null or not registered is ignored, so a second call with the same
    // receiver does nothing.
    try {
        receiver?.let { unregisterReceiver(it) }
    } catch (e: IllegalArgumentException) {
    }
}

fun log(message: String) {
    android.util.Log.d("kutil", message)
}

/** Writes the bitmap into a new file of the app's files dir (PNG unless a format is given). */
fun Bitmap.compressToFile(
    context: Context,
    format: Bitmap.CompressFormat? = null,
    file: File = File(
        context.filesDir,
        "img_${System.nanoTime()}." + if (format == Bitmap.CompressFormat.JPEG) "jpg" else "png"
    )
): File {
    // use closes the stream even if compress throws; quality 100 is used by lossy formats such as
    // JPEG, while PNG ignores it.
    file.outputStream().use { compress(format ?: Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
