/*
 * Registers the device with the server using a RegistrationModel passed in as JSON, together with
 * the device's Android ID and Firebase token. The request starts in onViewCreated on an IO thread,
 * and its result comes back on the main thread. On status 1 it stores the returned unique id,
 * clears the registration flag, shows a completion message and, after two seconds, restarts into
 * MainActivity. Any other status, or an error, is reported through listener, and the fragment then
 * pops itself off the back stack. onDestroyView cancels both the request and the pending restart.
 */
package il.co.quasafen.presence.registration

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import il.co.quasafen.presence.App
import il.co.quasafen.presence.MainActivity
import il.co.quasafen.presence.R
import il.co.quasafen.presence.base.BaseFragment
import il.co.quasafen.presence.models.RegistrationModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LoadingFragment : BaseFragment() {

    /**
     * Called with the failure text when registration does not succeed; a null message arrives as
     * an empty string.
     */
    var listener: ((errMsg: String) -> Unit)? = null

    companion object {

        private const val JSON_MODEL = "JSON_MODEL"

        @JvmStatic
        fun newInstance(json: String) =
            LoadingFragment().apply {
                arguments = Bundle().apply {
                    putString(JSON_MODEL, json)
                }
            }
    }

    /**
     * Holds the registration request so onDestroyView can cancel it.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_loading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val json = arguments?.getString(JSON_MODEL) ?: ""
        val model = Gson().fromJson(json, RegistrationModel::class.java)
        Log.d("LoadingFragment", "onViewCreated: registering")
        val deviceId = Settings.Secure.getString(activity!!.contentResolver, Settings.Secure.ANDROID_ID)
        disposable.add(
            App.instance.restApi.api().registreDevice(model.name, model.phone, model.uid, deviceId, FirebaseInstanceId.getInstance().token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    Log.d("LoadingFragment", "onViewCreated: answer = $answer")
                    // Only status 1 counts as success; every other value, such as 0, takes the
                    // failure path with the text "status != 1".
                    if (answer.status == 1) {
                        App.instance.uniqueId = answer.safeUniqueId
                        App.instance.isNeedRegistration = false
                        requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tv).text = getString(R.string.registration_complete)
                        // Show the completion message briefly, then restart into the main screen
                        handler.postDelayed({ restartApp() }, 2000)
                    } else {
                        invokeListener("status != 1")
                    }
                }, { err ->
                    invokeListener(err.message)
                })
        )
    }

    override fun onDestroyView() {
        // Disposing keeps the callback from touching a destroyed view, and clearing the handler
        // drops a restart still waiting out its two seconds.
        disposable.dispose()
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private val handler = Handler()

    private fun restartApp() {
        startActivity(Intent(context, MainActivity::class.java))
        activity?.finish()
    }

    private fun invokeListener(msg: String?) {
        // The listener runs before the pop, while the fragment is still attached.
        listener?.invoke(msg ?: "")
        fragmentManager?.popBackStack()
    }
}
