/*
 * Second registration step: it takes the name from its arguments and asks for a phone number. Once
 * the field is not empty, it adds UidFragment on top with both the name and the phone. Continue
 * and the keyboard's Done action lead to the same check, and the step goes on the back stack so
 * Back returns here with the typed number.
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

import il.co.quasafen.presence.R
import il.co.quasafen.presence.base.BaseFragment
import il.co.quasafen.presence.utils.GeneralUtils

class PhoneFragment : BaseFragment() {

    companion object {

        /**
         * Argument key under which newInstance stores the name from the first step.
         */
        private const val NAME = "NAME"
        private const val REQUEST_PHONE_STATE = 42

        @JvmStatic
        fun newInstance(name: String) =
            PhoneFragment().apply {
                arguments = Bundle().apply {
                    putString(NAME, name)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener {
            if (isValid()) startFragment()
        }
        requireView().findViewById<EditText>(R.id.etPhone).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done triggers the Continue button, so both paths share the validation in
                // isValid.
                requireView().findViewById<Button>(R.id.btnContinue).performClick()
                true
            } else false
        }

        requireView().findViewById<EditText>(R.id.etPhone).requestFocus()
        GeneralUtils.showKeyboard(activity)
    }

    private fun isValid(): Boolean {
        val etPhone = requireView().findViewById<EditText>(R.id.etPhone)
        // Any non-empty text passes; the number's format is not checked here.
        if (etPhone.text.isEmpty()) {
            Toast.makeText(context, getString(R.string.phone_is_empty), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    private fun startFragment() {
        activity?.let { GeneralUtils.hideKeyboard(it) }
        // A missing argument yields an empty name rather than a crash.
        val name = arguments?.getString(NAME) ?: ""
        fragmentManager?.beginTransaction()
            ?.add(R.id.root, UidFragment.newInstance(name, requireView().findViewById<EditText>(R.id.etPhone).text.toString()))
            ?.addToBackStack(null)
            ?.commit()
    }

}
