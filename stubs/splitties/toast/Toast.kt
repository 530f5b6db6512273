// Stand-in for splitties' toast module (not served): the members this app calls, on android.widget.Toast.
@file:JvmName("Toasts")

package splitties.toast

import android.content.Context
import android.widget.Toast

/**
 * Plain Toast.makeText; splitties also wraps the context against Android 7.1's toast
 * BadTokenException.
 */
fun Context.createToast(msg: CharSequence, duration: Int): Toast = Toast.makeText(this, msg, duration)

fun Context.createToast(msgResId: Int, duration: Int): Toast = Toast.makeText(this, msgResId, duration)

@JvmName("createToastOf")
fun createToast(context: Context, msgResId: Int, duration: Int): Toast = context.createToast(msgResId, duration)

fun Context.toast(msg: CharSequence) = createToast(msg, Toast.LENGTH_SHORT).show()

fun Context.toast(msgResId: Int) = createToast(msgResId, Toast.LENGTH_SHORT).show()

fun Context.longToast(msgResId: Int) = createToast(msgResId, Toast.LENGTH_LONG).show()
