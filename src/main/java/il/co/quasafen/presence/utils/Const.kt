/*
 * Shared constants: a permission request code, preference keys, and the base URL.
 */
package il.co.quasafen.presence.utils

object Const {
    const val REQUEST_GPS_PERMISSION = 107

    const val IS_NEED_REGISTRATION = "IS_NEED_REGISTRATION"
    const val UNIQUE_ID = "UNIQUE_ID"
    const val CHECKOUT = "checkout"

    const val BASE_URL = "https://app.attendance.example"
}
