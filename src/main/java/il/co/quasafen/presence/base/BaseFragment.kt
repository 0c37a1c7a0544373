package il.co.quasafen.presence.base

import androidx.fragment.app.Fragment

/**
 * The common base of the registration screens.
 */
open class BaseFragment : Fragment()
