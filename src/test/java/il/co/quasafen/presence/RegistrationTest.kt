/*
 * Drives registration end to end through a launched MainActivity, typing into the name, phone and
 * id screens in turn. It checks that empty fields raise a toast and keep their screen. A completed
 * registration must store the unique id, clear the registration flag and log neither the phone
 * number nor the name. The activity then restarts itself, and the next launch opens the scanner.
 * Answers the server refuses, and a server that is gone, both lead back to the id screen with
 * registration still needed.
 */
package il.co.quasafen.presence

import android.os.Looper
import android.preference.PreferenceManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import il.co.quasafen.presence.registration.LoadingFragment
import il.co.quasafen.presence.registration.NameFragment
import il.co.quasafen.presence.registration.PhoneFragment
import il.co.quasafen.presence.registration.UidFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class RegistrationTest : AppTest() {

    /**
     * Types into the top screen's field and clicks the button, by default continue. The main
     * looper is then idled, so the screen change or toast has happened before the caller asserts.
     */
    private fun MainActivity.enter(field: Int, text: String, button: Int = R.id.btnContinue) {
        top().findViewById<EditText>(field).setText(text)
        top().findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The registration screen on top of the others, and its view. */
    private fun MainActivity.screen() = supportFragmentManager.fragments.last()
    /**
     * requireView throws if the top fragment has no view yet, so a screen that was not created
     * fails the test here.
     */
    private fun MainActivity.top() = screen().requireView()

    @Test
    fun registersThroughTheScreensThenRestartsIntoTheScan() {
        val activity = launch()
        activity.top().findViewById<EditText>(R.id.etName).setText("Dana Levi")
        // The name screen is left through the keyboard's done action rather than the button, so
        // that path is covered too.
        activity.top().findViewById<EditText>(R.id.etName).onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(Looper.getMainLooper()).idle()
        activity.enter(R.id.etPhone, "0501234567")
        activity.enter(R.id.etUid, "123456782")

        // The registration call answers off the main thread, so this polls for up to ten seconds
        // for the completion text.
        idleUntil { activity.top().findViewById<TextView>(R.id.tv).text == activity.getString(R.string.registration_complete) }
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        assertFalse(preferences.getString("UNIQUE_ID", null).isNullOrEmpty())
        assertFalse(preferences.getBoolean("IS_NEED_REGISTRATION", true))
        // No logged message may hold the phone number or the name that were entered.
        assertTrue(ShadowLog.getLogs().none { "0501234567" in it.msg || "Dana Levi" in it.msg })

        // Advancing the main looper's clock by two seconds runs work posted with a delay, here the
        // restart of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // Now registered, a fresh launch goes straight to the scanner instead of the name screen.
        val restarted = launch()
        assertEquals(BarcodeActivity::class.java.name,
            shadowOf(restarted).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun emptyFieldsStayAndServerFailuresReturnToTheIdScreen() {
        val activity = launch()
        activity.enter(R.id.etName, "")
        assertEquals(activity.getString(R.string.name_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen() is NameFragment)
        // A name of one space passes the name screen's empty check, which the refusal below relies
        // on.
        activity.enter(R.id.etName, " ")
        activity.enter(R.id.etPhone, "")
        assertEquals(activity.getString(R.string.phone_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen() is PhoneFragment)
        activity.enter(R.id.etPhone, "0501234567")
        activity.enter(R.id.etUid, "")
        assertEquals(activity.getString(R.string.uid_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen() is UidFragment)

        // a name of spaces passes the screen; the server refuses it
        activity.enter(R.id.etUid, "", R.id.btnSkip)
        // The loading screen shows until the server answers; its refusal returns to the id screen
        // with the toast below.
        assertTrue(activity.screen() is LoadingFragment)
        idleUntil { activity.screen() is UidFragment }
        assertEquals("error = status != 1", ShadowToast.getTextOfLatestToast())

        // With the server stopped, the next request cannot connect, and the flow still lands back
        // on the id screen.
        server.stop(0)
        activity.enter(R.id.etUid, "123456782")
        idleUntil { activity.screen() is UidFragment }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error = Failed to connect"))
        assertTrue(App.instance.isNeedRegistration!!)
    }
}
