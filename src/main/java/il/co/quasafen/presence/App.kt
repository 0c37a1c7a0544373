/*
 * Application subclass that publishes itself through a static instance on creation and lazily
 * builds one Api client. Two preference-backed properties cache their value in memory after the
 * first read, and each write updates both the cache and preferences.
 */
package il.co.quasafen.presence

import android.app.Application
import il.co.quasafen.presence.rest.Api
import il.co.quasafen.presence.utils.Const
import il.co.quasafen.presence.utils.PreferencesUtils

class App : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }

    val restApi: Api by lazy {
        Api()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    var uniqueId:String? = null
        get() {
            if(field == null)
                // Preferences are read only while the cached field is null.
                field = PreferencesUtils.getString(this, Const.UNIQUE_ID)
            return field
        }
        set(value) {
            field = value
            // Null is stored as an empty string, and the field stays null, so the next read goes
            // back to preferences.
            PreferencesUtils.putString(this, Const.UNIQUE_ID, value ?: "")
        }

    var isNeedRegistration:Boolean? = null
        get() {
            if(field == null)
                field = PreferencesUtils.getBoolean(this, Const.IS_NEED_REGISTRATION, true)
            return field
        }
        set(value) {
            field = value
            // Setting null stores true, so the next read reloads true from preferences.
            PreferencesUtils.putBoolean(this, Const.IS_NEED_REGISTRATION, value ?: true)
        }
}
