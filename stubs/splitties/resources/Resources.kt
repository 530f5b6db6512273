// Stand-in for splitties' resources module (not served): colours by resource id and by theme attribute.
@file:JvmName("Colors")

package splitties.resources

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

fun Context.color(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.styledColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) color(value.resourceId) else value.data
}
