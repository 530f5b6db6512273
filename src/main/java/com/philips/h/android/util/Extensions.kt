/*
 * Adds Android helpers for Glide image loading, permission checks and requests, limiting decimal
 * places in input, and mapping a numeric sex code to text. withPermission asks for each permission
 * in turn and, at the first refusal, shows a snackbar whose action opens settings.
 */
package com.philips.h.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.widget.ImageView
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.philips.h.android.R
import com.philips.kutil.getContentView
import splitties.init.appCtx
import splitties.permissions.PermissionRequestResult
import splitties.permissions.requestPermission

fun ImageView.setImagePath(value: String?) {
    Glide.with(this).load(value).into(this)
}

fun ImageView.getImagePath(): String {
    return ""
}

fun Activity.snackPermissionDenied() {
    getContentView(this)?.let {
        Snackbar.make(it, R.string.permission_denied, Snackbar.LENGTH_LONG).apply {
            setAction(R.string.settings) {
                // Opens this app's details screen in system settings; the package Uri names which
                // app.
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(Uri.fromParts("package", packageName, null)))
            }
        }.show()
    }
}

suspend fun FragmentActivity.withPermission(permissions: Array<String>): Boolean {
    for (permission in permissions) {
        // Requests run one after another, so a later permission is asked only once the earlier
        // ones are granted.
        if (requestPermission(supportFragmentManager,
                        lifecycle,
                        permission) != PermissionRequestResult.Granted) {
            snackPermissionDenied()
            return false
        }
    }
    return true
}

/**
 * True when every listed permission is granted; with no arguments it returns true.
 */
fun Context.hasPermission(vararg permissions: String): Boolean {
    for (p in permissions) {
        if (PermissionChecker.checkSelfPermission(this, p) != PermissionChecker.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

// Drops the first digit typed beyond `limit` decimal places.
fun Editable.inputDecimalLimit(limit: Int) {
    val value = this.toString().trim()
    val index = value.indexOf(".")
    if (index >= 0) {
        val length = value.length - index - 1
        if (length > limit) {
            // Example: "1.234" with limit 2 gives index 1 and length 3, so range 4 to 5 removes
            // the '4'.
            delete(index + limit + 1, index + limit + 2)
        }
    }
}

/**
 * 1 maps to male and 0 to female; null or any other value gives null.
 */
fun Int?.toSexString(context: Context = appCtx): String? {
    return when (this) {
        1 -> context.resources.getString(R.string.sex_male)
        0 -> context.resources.getString(R.string.sex_female)
        else -> null
    }
}
