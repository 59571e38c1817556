package app.weather.forecast.ui

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Base of this module's screens: bottom sheets that the opener shows and dismiss() closes. */
open class BaseFragment : BottomSheetDialogFragment() {

    /** Shows another sheet on top of this one; it goes away with this sheet. */
    fun showSheet(sheet: BottomSheetDialogFragment) {
        // Shown through this sheet's child manager, so it goes away with this sheet. The class
        // name serves as the tag.
        sheet.show(childFragmentManager, sheet.javaClass.simpleName)
    }
}
