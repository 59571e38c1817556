package app.calendar.lunar.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Base of this module's screens: bottom sheets that the opener shows and dismiss() closes. */
open class BaseFragment : BottomSheetDialogFragment() {

    /** Opens a screen over this one: a dialog screen is shown, any other is added over the activity's content with back-stack entry. */
    fun openFragment(fragment: Fragment) {
        // A DialogFragment opens its own window under this sheet's child manager, tagged with its
        // class name. Any other fragment is added over the activity content, and back removes it.
        if (fragment is DialogFragment) {
            fragment.show(childFragmentManager, fragment.javaClass.simpleName)
        } else {
            parentFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
        }
    }
}
