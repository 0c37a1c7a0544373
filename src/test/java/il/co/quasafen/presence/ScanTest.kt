/*
 * Tests scanning on a registered device. A scan result is fed to the activity, the location
 * permission is granted and a GPS fix is simulated, then the result screen is read. The same QR
 * checks in and then out. The location search ends when the activity is destroyed and resumes
 * after GPS is turned back on. Further cases cover an unknown QR, a cancelled scan, a denied
 * permission, GPS off and no network at launch. The scanner activity itself must ask for the
 * camera and close.
 */
package il.co.quasafen.presence

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class ScanTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Every test starts registered, so each launch goes to the scanner rather than the
     * registration screens.
     */
    @Before
    fun registered() = register()

    /** Scans the QR at a fix from the GPS provider, granting the location permission when asked. */
    private fun checkInOrOut(qr: String): MainActivity {
        val activity = launch()
        activity.scanned(qr)
        // The permission request can be absent, and then this block is skipped; where it is
        // present, it must ask for fine location alone.
        shadowOf(activity).lastRequestedPermission?.let {
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, it.requestedPermissions.single())
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            // Robolectric does not answer the request itself, so the grant is delivered by calling
            // the result callback directly.
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The location client listens on the GPS provider, so this fix reaches the activity's
        // pending search.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 32.0853
            longitude = 34.7818
        })
        // The result scroll view turning visible marks that the server's answer has been shown.
        idleUntil { activity.findViewById<ScrollView>(R.id.scroll).visibility == View.VISIBLE }
        return activity
    }

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.welcome() = findViewById<TextView>(R.id.tvWelcome).text.toString()

    @Test
    fun checksInThenOutAtTheSameQr() {
        // The server counts scans per device and QR: the first gives a count of 1, odd, so a
        // check-in with the left arrow. The second gives 2, even, so a checkout with the right
        // arrow.
        val checkIn = checkInOrOut("office-tel-aviv")
        assertTrue(checkIn.shown(R.id.imgArrowLeft) && !checkIn.shown(R.id.imgArrowRight))
        assertEquals(checkIn.getString(R.string.check_in), checkIn.welcome())
        // The place name is the one the server answers for this QR.
        assertEquals("Tel Aviv office", checkIn.findViewById<TextView>(R.id.tv).text.toString())
        checkIn.findViewById<Button>(R.id.btnClose).performClick()
        assertTrue(checkIn.isFinishing)

        val checkOut = checkInOrOut("office-tel-aviv")
        assertTrue(checkOut.shown(R.id.imgArrowRight) && !checkOut.shown(R.id.imgArrowLeft))
        assertEquals(checkOut.getString(R.string.welcome_out), checkOut.welcome())

        // leaving before the first fix drops the location search
        val left = Robolectric.buildActivity(MainActivity::class.java).setup()
        left.get().scanned("site-haifa")
        shadowOf(Looper.getMainLooper()).idle()
        // While no fix has come, exactly one location listener is registered.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size)
        left.pause().stop().destroy()
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty())

        // GPS turned off while scanning: the search goes on once the settings screen is left with it on
        val resolved = launch()
        // With GPS off, the settings check fails as resolvable, and the resolution starts the
        // location settings screen for a result.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        resolved.scanned("site-haifa")
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(resolved).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(resolved).receiveResult(settings, Activity.RESULT_CANCELED, null) // a settings screen sets no result
        shadowOf(Looper.getMainLooper()).idle()
        // A fix with no coordinates is enough here, since only the place name is checked.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER))
        idleUntil { resolved.findViewById<ScrollView>(R.id.scroll).visibility == View.VISIBLE }
        assertEquals("Haifa site", resolved.findViewById<TextView>(R.id.tv).text.toString())
    }

    /**
     * Clicks a button on the latest dialog and idles, so the button's handler has run before the
     * next assertion.
     */
    private fun dialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun refusalsAndGuardsBeforeTheScan() {
        // For an unknown QR the server answers status "0" with a message: the welcome text shows
        // that message, the check icon stays hidden and the toast joins both.
        val unknown = checkInOrOut("no-such-place")
        assertEquals("Unknown QR code", unknown.welcome())
        assertFalse(unknown.shown(R.id.icCheck))
        assertEquals("error = status != 1, Unknown QR code", ShadowToast.getTextOfLatestToast())

        val backedOut = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A null scan result is a scan backed out of; resuming afterwards finishes the activity.
        backedOut.get().scanned(null)
        backedOut.pause().resume()
        assertTrue(backedOut.get().isFinishing)

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val denied = launch()
        denied.scanned("office-tel-aviv")
        val request = shadowOf(denied).lastRequestedPermission
        // A denied location permission shows the need_permission toast and finishes the activity.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(denied.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // With GPS off, the launch shows the gps_disable dialog; its positive button opens the
        // location settings.
        val gpsOff = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(gpsOff.get().getString(R.string.gps_disable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gpsOff.get()).nextStartedActivity.action)
        gpsOff.pause().resume()
        // After returning, the negative button of the latest dialog finishes the activity.
        dialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(gpsOff.get().isFinishing)

        // With no active network, the launch shows the internet dialog, whose positive button
        // opens the Wi-Fi settings.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = launch()
        assertEquals(offline.getString(R.string.check_your_internet_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(offline).nextStartedActivity.action)
    }

    @Test
    fun scannerScreenOpensFromTheScanIntentAndCloses() {
        val intent = shadowOf(launch()).nextStartedActivityForResult.intent
        // Robolectric does not start the activity the intent names, so the scanner is built from
        // the launch's intent here.
        val scanner = Robolectric.buildActivity(BarcodeActivity::class.java, intent).setup().get()
        assertNotNull(scanner.findViewById<View>(R.id.zxing_barcode_scanner))
        // The scanner asks for the camera permission alone.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).lastRequestedPermission.requestedPermissions.single())
        scanner.findViewById<Button>(R.id.btnClose).performClick()
        assertTrue(scanner.isFinishing)
    }
}
