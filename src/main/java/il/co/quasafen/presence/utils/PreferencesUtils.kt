/*
 * Thin wrappers over the app's default SharedPreferences, keyed by the caller's strings. Writes
 * use apply, so they reach memory at once and disk asynchronously. Missing strings read as null.
 * Missing booleans read as false, or as the given default in the three-argument overload.
 */
package il.co.quasafen.presence.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferencesUtils {

    fun putString(context: Context, key: String, value: String) {
        getSharedPreferences(context).edit().putString(key, value).apply()
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply()
    }

    fun getString(context: Context, key: String): String? {
        return getSharedPreferences(context).getString(key, null)
    }

    fun getBoolean(context: Context, key: String): Boolean {
        return getSharedPreferences(context).getBoolean(key, false)
    }

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean {
        return getSharedPreferences(context).getBoolean(key, default)
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
