package vn.go.fenvibex.ui

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Base of this module's screens: bottom sheets that the opener shows and dismiss() closes. */
open class BaseFragment : BottomSheetDialogFragment()
