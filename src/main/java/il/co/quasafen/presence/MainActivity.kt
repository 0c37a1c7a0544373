/*
 * Runs a presence check: for a registered user it confirms Play services, network and location
 * settings, opens a QR scanner, then takes one high-accuracy location fix and posts the scanned
 * code with the coordinates and device identifiers to the server, showing a check-in or check-out
 * result; an unregistered user gets NameFragment instead. Control moves through Android callbacks
 * in order: onResume, checkNetworkState, checkAndAskGps, displayLocationSettingsRequest,
 * showQrCodeScanner, onActivityResult, checkPermission, searchLocation, the location callback and
 * sendScanResult. The shared fields isScan, qr and mCurrentLocation decide which step runs each
 * time the activity comes back. initLocationValues must run before searchLocation or
 * stopLocationUpdates, since it fills the lateinit location fields.
 */
package il.co.quasafen.presence

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.firebase.iid.FirebaseInstanceId
import com.google.zxing.integration.android.IntentIntegrator

import il.co.quasafen.presence.registration.NameFragment
import il.co.quasafen.presence.utils.Const
import il.co.quasafen.presence.utils.GeneralUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MainActivity : AppCompatActivity() {

    /**
     * Holds the server request subscription so that onDestroy can dispose it.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (GeneralUtils.isGooglePlayServicesAvailable(this)) {
            // The check is != false, so both true and null show the name screen; onResume goes on
            // only when the value is exactly false.
            if (App.instance.isNeedRegistration != false)
                startNameFragment()
        } else {
            Toast.makeText(this, getString(R.string.playservices_didnt_install), Toast.LENGTH_LONG).show()
            finishAffinity()
        }
    }

    override fun onResume() {
        super.onResume()

        // onActivityResult runs before onResume, so a successful scan has already filled qr here;
        // qr still being empty after a scan means the scanner returned no contents, and the
        // activity closes.
        if (isScan && qr == "")
            finish()

        // isScan is never cleared in this class, so once the scanner has opened, later resumes
        // skip the checks and the flow runs once per activity instance.
        if (isScan) return

        if (App.instance.isNeedRegistration == false) {
            checkNetworkState()
        }
    }

    override fun onDestroy() {
        disposable.dispose()
        // A location search still waiting for its first fix ends with the activity.
        if (::mLocationCallback.isInitialized) stopLocationUpdates()
        super.onDestroy()
    }

    /**
     * Start Name Fragment
     */
    private fun startNameFragment() {
        // The fragment replaces the content of R.id.root without a back stack entry.
        supportFragmentManager.beginTransaction()
            .replace(R.id.root, NameFragment())
            .commit()
    }

    /**
     * Check Network state
     */
    private fun checkNetworkState() {
        // Runs on every resume of a registered user; finishAffinity closes this activity and those
        // below it in the task that share its affinity.
        if (GeneralUtils.isGooglePlayServicesAvailable(this)) {
            if (GeneralUtils.isNetworkConnected(this)) {
                checkAndAskGps()
            } else {
                // The dialog can't be cancelled; after the Wi-Fi settings screen, the next
                // onResume calls this method again, so the prompt returns until a network is
                // connected.
                AlertDialog.Builder(this)
                    .setMessage(R.string.check_your_internet_connection)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { di, _ ->
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        di.dismiss()
                    }
                    .show()
            }
        } else {
            Toast.makeText(this, getString(R.string.playservices_didnt_install), Toast.LENGTH_LONG).show()
            finishAffinity()
        }
    }

    private fun setupViews() {
        // Called only after the server answers, for both success and failure, to reveal the result
        // area and a close button.
        findViewById<ScrollView>(R.id.scroll).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            finishAffinity()
        }
    }

    private fun showQrCodeScanner() {
        // Set before the scanner starts, so the onResume that follows its return skips the checks.
        isScan = true
        IntentIntegrator(this).apply {
            // Uses BarcodeActivity as the capture screen, reads only QR codes, lets the screen
            // rotate, turns off the beep and sets an empty prompt.
            captureActivity = BarcodeActivity::class.java
            setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            setOrientationLocked(false)
            setBeepEnabled(false)
            setPrompt("")
        }.initiateScan()
    }

    // For location
    private var isScan = false
    /**
     * Stays empty until the scanner returns contents; combined with isScan, an empty value marks a
     * scan that returned nothing.
     */
    private var qr = ""
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    private lateinit var mLocationCallback: LocationCallback
    private lateinit var mLocationRequest: LocationRequest
    private lateinit var mLocationSettingsRequest: LocationSettingsRequest
    private lateinit var mSettingsClient: SettingsClient
    /**
     * Non-null from the first fix until the server request finishes; the location callback uses it
     * to send only once.
     */
    private var mCurrentLocation: Location? = null

    /**
     * Check if gps enabled, else ask to enable it
     */
    private fun checkAndAskGps() {
        initLocationValues()
        // GPS on: the finer settings check follows. GPS off: the user is sent to the location
        // settings, and the next onResume repeats this method.
        if (GeneralUtils.isGpsEnabled(this)) {
            displayLocationSettingsRequest(this)
        } else {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.gps_disable))
                .setPositiveButton(
                    R.string.settings
                ) { di, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    // Cancel, the negative button, finishes only this activity, unlike the Play
                    // services failure.
                    di.dismiss()
                }
                .setNegativeButton(
                    R.string.cancel
                ) { _, _ ->
                    finish()
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Show dialog for user to set gps if not enabled
     */
    private fun displayLocationSettingsRequest(context: Context) {
        // The client is disconnected inside the result callback once the settings answer arrives.
        val googleApiClient = GoogleApiClient.Builder(context).addApi(LocationServices.API).build()
        googleApiClient.connect()

        // 5000L * 2 gives a 10000 ms interval and a fastest interval of 5000 ms; this request is
        // used only to check settings, while fixes come from mLocationRequest.
        val locationRequest = LocationRequest
            .create()
            .apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = 5000L * 2
                fastestInterval = 5000
            }

        val builder = LocationSettingsRequest
            .Builder()
            .addLocationRequest(locationRequest)
            .apply {
                setAlwaysShow(true)
            }

        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback { settingsResult ->
            googleApiClient.disconnect()
            val status = settingsResult.status
            Log.d("MainActivity", "displayLocationSettingsRequest: status = $status")
            // SUCCESS and CANCELED both open the scanner. Any other status code does nothing.
            when (status.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> showQrCodeScanner()
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // The dialog result returns with REQUEST_CHECK_SETTINGS while isScan is still
                    // false, so onActivityResult skips the search and the following onResume
                    // repeats the checks.
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                } catch (e: IntentSender.SendIntentException) {
                    Log.d("MainActivity", "displayLocationSettingsRequest: error = ${e.message}")
                }
                CommonStatusCodes.CANCELED -> showQrCodeScanner()
            }
        }
    }

    private fun checkPermission() {
        // Below Android 6.0, location permission is granted at install time, so the search starts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                searchLocation()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    PERMISSION_ACCESS_FINE_LOCATION
                )
            }
        } else {
            searchLocation()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_ACCESS_FINE_LOCATION) {
            // Only the first result is read, since one permission is requested; empty arrays, as
            // from an interrupted request, count as a denial that closes the app's task.
            if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchLocation()
            } else {
                Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_LONG).show()
                finishAffinity()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Init values for search location
     */
    private fun initLocationValues() {
        // setup location api and settings
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mSettingsClient = LocationServices.getSettingsClient(this)
        // A new callback is built on each call; onDestroy's isInitialized guard depends on this
        // field having been set here.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // More results can arrive before removal takes effect; once a fix is stored, later
                // results only repeat the removal, so sendScanResult runs once per stored fix.
                mCurrentLocation?.let {
                    stopLocationUpdates()
                } ?: run {
                    Log.d("MainActivity", "onLocationResult: ")
                    // lastLocation is the newest location in the delivered batch.
                    mCurrentLocation = locationResult.lastLocation
                    stopLocationUpdates()
                    sendScanResult() // Register to presence
                }
            }
        }
        // Fixes every 5000 ms at most, 1000 ms at the fastest, with high accuracy.
        mLocationRequest = LocationRequest().apply {
            interval = UPDATE_INTERVAL_IN_MILLISECONDS
            fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        mLocationSettingsRequest = LocationSettingsRequest.Builder().apply {
            addLocationRequest(mLocationRequest)
        }.build()
    }

    private fun stopLocationUpdates() {
        // Removal finishes asynchronously; the listener is tied to this activity and only logs.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
            .addOnCompleteListener(this) {
                Log.d("MainActivity", "stopLocationUpdates: removed")
            }
    }

    companion object {
        /**
         * Both settings resolutions use this code; onActivityResult tells them apart by isScan.
         */
        private const val REQUEST_CHECK_SETTINGS = 103
        private const val REQUEST_GPS = 102
        private const val PERMISSION_ACCESS_FINE_LOCATION = 107
        private const val UPDATE_INTERVAL_IN_MILLISECONDS = 5000L
        private const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000L
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After a scan onResume skips the checks, so the location search goes on here when the
        // settings resolution returns; searchLocation checks the settings again.
        if (requestCode == REQUEST_CHECK_SETTINGS && isScan) searchLocation()
        data?.let {
            // Returns null for request codes that aren't the scanner's, such as the settings
            // resolution, so those results skip this block.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            Log.d("MainActivity", "onActivityResult: result == null = ${result == null}")
            result?.let {
                // Null contents mean the scan was cancelled; qr stays empty and the next onResume
                // finishes the activity.
                it.contents?.let {
                    qr = result.contents
                    // qr is stored first because sendScanResult reads it after the location fix
                    // arrives.
                    checkPermission()
                } ?: run {
                    Log.d("MainActivity", "onActivityResult: error = ${result.errorCorrectionLevel}")
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun searchLocation() {
        // The progress bar stays visible until sendScanResult gets a response or error.
        findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        mSettingsClient
            .checkLocationSettings(mLocationSettingsRequest)
            .addOnSuccessListener(this) {
                // Called from a main-thread listener, so Looper.myLooper() delivers fixes on the
                // main thread, where the callback updates fields and starts the request.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
            }
            .addOnFailureListener(this) { e ->
                if ((e as ApiException).statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        (e as ResolvableApiException).startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                    } catch (e: Exception) {
                        Log.d("MainActivity", "searchLocation: e = ${e.message}")
                    }
                }
            }
    }

    @SuppressLint("HardwareIds")
    private fun sendScanResult() {
        // ANDROID_ID is the per-device identifier from system settings; the annotation silences
        // the lint warning about hardware ids.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // A null uniqueId is sent as an empty string; coordinates go as text, so latitude 32.08
        // becomes "32.08"; the Firebase token may be null.
        App.instance.restApi.api()
            .scan(
                deviceId,
                App.instance.uniqueId ?: "",
                qr,
                mCurrentLocation?.latitude.toString(),
                mCurrentLocation?.longitude.toString(),
                FirebaseInstanceId.getInstance().token
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responseScan ->
                mCurrentLocation = null
                // Both branches clear mCurrentLocation and hide the progress bar.
                findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                setupViews()
                // status is compared as the string "1", not as a number.
                if (responseScan.status == "1") {
                    // safeType equal to Const.CHECKOUT shows the right arrow and
                    // R.string.welcome_out; any other value shows the left arrow and
                    // R.string.check_in.
                    findViewById<ImageView>(R.id.imgArrowLeft).visibility =
                            if (responseScan.safeType == Const.CHECKOUT) View.GONE else View.VISIBLE

                    findViewById<ImageView>(R.id.imgArrowRight).visibility =
                            if (responseScan.safeType == Const.CHECKOUT) View.VISIBLE else View.GONE

                    findViewById<TextView>(R.id.tvWelcome).text =
                            getString(if (responseScan.safeType == Const.CHECKOUT) R.string.welcome_out else R.string.check_in)

                    findViewById<TextView>(R.id.tv).text = responseScan.safeLocationName
                } else {
                    // On a server-side failure the server message replaces the welcome text, the
                    // check icon is hidden and the message also appears in a toast.
                    findViewById<TextView>(R.id.tvWelcome).text = responseScan.safeMsg
                    findViewById<ImageView>(R.id.icCheck).visibility = View.GONE
                    Toast.makeText(this, "error = status != 1, ${responseScan.safeMsg}", Toast.LENGTH_LONG).show()
                }
            }, { throwable ->
                mCurrentLocation = null
                // A network or parsing error shows only a toast; setupViews is not called, so the
                // result area stays hidden.
                findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                Toast.makeText(this, "error = ${throwable.message}", Toast.LENGTH_LONG).show()
            })
            .apply {
                // Adding the subscription to disposable lets onDestroy cancel it, so a late
                // response doesn't touch the views.
                disposable.add(this)
            }
    }
}
