/*
 * Small helpers over Android system services: three checks report whether Play services answers
 * success, whether the active network is connected and whether the GPS provider is enabled, and
 * two calls show or hide the soft keyboard for an activity's focused view.
 */
package il.co.quasafen.presence.utils

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GeneralUtils {

    fun isGooglePlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network info counts as not connected, because null compared with true
        // is false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun isGpsEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Shows the soft keyboard for the focused view once it is laid out; nothing happens without an activity.
     */
    fun showKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The request is posted to the view's queue rather than made at once, so it runs after the
        // view's pending layout work.
        view.post { imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
    }

    fun hideKeyboard(activity: Activity) {
        // When nothing has focus the window's decor view is used, so there is still a window token
        // to hide the keyboard from.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
