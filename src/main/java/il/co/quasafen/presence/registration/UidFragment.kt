/*
 * Collects a user ID as the last registration step and hands the collected data to a loading
 * screen. Name and phone arrive through the arguments bundle. The entered ID is joined with them
 * into a RegistrationModel, which is serialised to JSON for LoadingFragment. Continue and the
 * keyboard's Done action require a non-empty ID. Skip sends an empty one instead.
 */
package il.co.quasafen.presence.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.gson.Gson

import il.co.quasafen.presence.R
import il.co.quasafen.presence.base.BaseFragment
import il.co.quasafen.presence.models.RegistrationModel
import il.co.quasafen.presence.utils.GeneralUtils

class UidFragment : BaseFragment() {

    /**
     * Keys for the arguments bundle. Build through newInstance so that startFragment finds both
     * values. If either key is missing, it becomes an empty string.
     */
    companion object {
        private const val NAME = "NAME"
        private const val PHONE = "PHONE"

        @JvmStatic
        fun newInstance(name: String, phone: String) = UidFragment().apply {
            arguments = Bundle().apply {
                putString(NAME, name)
                putString(PHONE, phone)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_uid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener {
            if (isValid()) {
                val etUid = requireView().findViewById<EditText>(R.id.etUid)
                startFragment(etUid.text.toString())
            }
        }

        // Skip bypasses isValid, so the model can carry an empty uid.
        requireView().findViewById<Button>(R.id.btnSkip).setOnClickListener {
            startFragment("")
        }

        // Done triggers Continue's click, so the keyboard path goes through the same validation.
        requireView().findViewById<EditText>(R.id.etUid).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<Button>(R.id.btnContinue).performClick()
                true
            } else false
        }
        requireView().findViewById<EditText>(R.id.etUid).requestFocus()
        GeneralUtils.showKeyboard(activity)
    }

    /**
     * Only checks for zero length, so an ID of a single space passes.
     */
    private fun isValid(): Boolean {
        val etUid = requireView().findViewById<EditText>(R.id.etUid)
        if (etUid.text.isEmpty()) {
            Toast.makeText(context,getString(R.string.uid_is_empty),Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    private fun startFragment(uid: String) {
        activity?.let { GeneralUtils.hideKeyboard(it) }
        // The getString default covers a missing key, and the elvis covers missing arguments.
        val name = arguments?.getString(NAME,"") ?: ""
        val phone = arguments?.getString(PHONE,"") ?: ""

        val model = RegistrationModel(name, phone, uid)
        val modelJson = Gson().toJson(model, RegistrationModel::class.java)

        val fragment = LoadingFragment.newInstance(modelJson)
        // Errors reported by LoadingFragment are shown as a long toast, prefixed with "error = ".
        fragment.listener = {
            Toast.makeText(context, "error = $it", Toast.LENGTH_LONG).show()
        }

        // The fragment is added over this one on R.id.root, not replaced, so Back returns here. If
        // fragmentManager is null, the safe calls make the transaction a no-op.
        fragmentManager
            ?.beginTransaction()
            ?.add(R.id.root, fragment)
            ?.addToBackStack(null)
            ?.commit()
    }
}
