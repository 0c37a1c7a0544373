/*
 * First registration step: it asks for a name, focuses the field and opens the keyboard. On
 * Continue or the keyboard's Done action, it checks that the name is not empty and then adds
 * PhoneFragment on top, with the name as its argument. The new fragment goes onto the back stack,
 * so Back returns to this screen.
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

class NameFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_name, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener {
            if (isValid()) startFragment()
        }
        requireView().findViewById<EditText>(R.id.etName).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done reuses the button's click path, so validation runs the same way for both.
                requireView().findViewById<Button>(R.id.btnContinue).performClick()
                true
            } else false
        }

        requireView().findViewById<EditText>(R.id.etName).requestFocus()
        GeneralUtils.showKeyboard(activity)
    }

    private fun isValid(): Boolean {
        val etName = requireView().findViewById<EditText>(R.id.etName)
        // Only emptiness is checked; a name made only of spaces passes.
        if (etName.text.isEmpty()) {
            Toast.makeText(context, getString(R.string.name_is_empty), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    private fun startFragment() {
        activity?.let { GeneralUtils.hideKeyboard(it) }
        // Using add rather than replace keeps this fragment underneath the next one in R.id.root.
        fragmentManager?.beginTransaction()
            ?.add(R.id.root, PhoneFragment.newInstance(requireView().findViewById<EditText>(R.id.etName).text.toString()))
            ?.addToBackStack(null)
            ?.commit()
    }

}
