// Stand-in for splitties' preferences module (not served): a SharedPreferences file whose keys are
// delegated properties.
package splitties.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import splitties.init.appCtx

abstract class Preferences(private val name: String) {

    val prefs: SharedPreferences by lazy { appCtx.getSharedPreferences(name, Context.MODE_PRIVATE) }

    inner class StringOrNullPref(private val key: String, private val defaultValue: String? = null) :
        ReadWriteProperty<Preferences, String?> {
        override fun getValue(thisRef: Preferences, property: KProperty<*>): String? =
            prefs.getString(key, defaultValue)

        override fun setValue(thisRef: Preferences, property: KProperty<*>, value: String?) {
            // Each set is applied at once; this stub lacks the batched edit block that splitties'
            // Preferences offers.
            prefs.edit().putString(key, value).apply()
        }
    }

    fun stringOrNullPref(key: String, defaultValue: String? = null) = StringOrNullPref(key, defaultValue)
}
