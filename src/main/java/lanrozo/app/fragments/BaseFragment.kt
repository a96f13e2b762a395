package lanrozo.app.fragments

import androidx.fragment.app.Fragment

/** The app's fragments; the home pages are BaseFragments. */
open class BaseFragment : Fragment() {

    /** The title shown while this fragment is the current page; null: the page title. */
    open fun fragmentTitle(): String? = null
}
