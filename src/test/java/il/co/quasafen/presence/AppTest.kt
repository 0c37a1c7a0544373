package il.co.quasafen.presence

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AttendanceServer

/**
 * Runs the app as the manifest starts it, against the attendance server stand-in on a free port of this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = AttendanceServer.start(0)
        System.setProperty("presence.base_url", "http://localhost:${server.address.port}")
        // a phone has one; Robolectric leaves it unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
    }

    @After
    fun stopServer() = server.stop(0)

    /** Runs the main looper's work until the condition holds, giving the io thread time to answer. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** A device registered with the server as LoadingFragment leaves it. */
    fun register() {
        App.instance.uniqueId = App.instance.restApi.api()
            .registreDevice("Dana Levi", "0501234567", "", "device", "token").blockingFirst().safeUniqueId
        App.instance.isNeedRegistration = false
    }

    /** Answers the scanner intent that a launch sent with the QR, or with none, as the scanner screen would. */
    fun Activity.scanned(qr: String?) {
        val request = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, qr?.let { Intent().putExtra("SCAN_RESULT", it) })
    }
}
