/*
 * Runs a bottom-sheet date converter between solar and lunar calendars. On view creation it
 * expands the sheet, shows today's date in both calendars and seeds four number pickers: mode,
 * day, month and year. When any picker stops scrolling, the chosen values are read back and
 * converted to solar if lunar mode is selected. The result is stored in solarArr and rendered as
 * solar and lunar text. Changes to mode, month or year reset the day picker's upper bound, and the
 * view button passes the last stored solarArr to the detail screen.
 */
package app.calendar.convert

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.Calendar
import java.util.Locale

import app.calendar.lunar.R
import app.calendar.lunar.ui.BaseFragment

import vn.go.fenvibex.util.DateUtil
import vn.galnodex.longan.app.AppUtil

class ConvertDateDialog : BaseFragment() {
    private var type: String? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Solar day, month (1-based) and year, in that order. It is lateinit and is first assigned in
     * initDate, which runs before bindButtons, so the view button's click never reads it
     * uninitialised.
     */
    lateinit var solarArr: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString("TYPE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_calendar_convert_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sheet view can only be found once the dialog is showing. With skipCollapsed set, the
        // sheet opens fully and skips the collapsed state when dragged down. If the view is
        // missing, bottomSheetBehavior stays null.
        dialog?.let { d ->
            d.setOnShowListener { dialog ->
                val bottomSheet = (dialog as BottomSheetDialog)
                    .findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    isDraggable = true
                }
            }
        }


        // The margins go on the sheet container, which is the fragment view's parent. The safe
        // cast leaves any parent without CoordinatorLayout params untouched.
        val margin = resources.getDimensionPixelSize(R.dimen.dimen_7)
        val parent = view.parent as View
        (parent.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            setMargins(margin, 0, margin, 0)
        }

        AppUtil.setRoundedCorners(requireContext(), view.parent as View, null)
        AppUtil.setRoundedCorners(requireContext(), requireView().findViewById(R.id.buttonView), R.dimen.dimen_20)
        AppUtil.setRoundedCorners(requireContext(), requireView().findViewById(R.id.buttonClose), R.dimen.dimen_20)

        initDate()
        bindButtons()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateDateText(c: Calendar) {
        val day = c.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so March (2) becomes 3, giving the 1..12 form that the
        // format string and DateUtil receive here.
        val month = c.get(Calendar.MONTH) + 1
        val year = c.get(Calendar.YEAR)
        val weekdayIndex = c.get(Calendar.DAY_OF_WEEK)

        val weekDay = AppUtil.getDayOfWeekLabel(weekdayIndex)
        val solarText = String.format(Locale.getDefault(), getString(R.string.date_format_solar), weekDay, day, month, year)
        requireView().findViewById<TextView>(R.id.textSolar).text = solarText

        // The result is read by index: the first two entries go to the lunar format string and the
        // third to getLunarYearName.
        val lunar = DateUtil.solarToLunar(day, month, year)
        val lunarYearName = DateUtil.getLunarYearName(lunar[2])
        val lunarText = String.format(Locale.getDefault(), getString(R.string.date_format_lunar), lunar[0], lunar[1], lunarYearName)
        requireView().findViewById<TextView>(R.id.textLunar).text = lunarText
    }

    private fun onPickerScrolled(picker: NumberPicker, scrollState: Int) {
        // Only the idle state leads to a refresh, so touch and fling states mid-scroll cause no
        // conversion.
        if (scrollState != NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) return

        // The short delay lets the picker finish snapping to its final value before the values are
        // read; the posted task does nothing if the view is destroyed first.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view != null) refreshFromPickers()
        }, 200)
    }

    private fun refreshFromPickers() {
        // This local shadows the type field and holds the mode picker's index: 0 means solar, and
        // any other value means lunar.
        val type = requireView().findViewById<NumberPicker>(R.id.pickerLunar).value
        val day = requireView().findViewById<NumberPicker>(R.id.pickerDate).value
        val month = requireView().findViewById<NumberPicker>(R.id.pickerMonth).value
        val year = requireView().findViewById<NumberPicker>(R.id.pickerYear).value

        if (type == 0) {
            solarArr = intArrayOf(day, month, year)

            // The calendar starts from the current instant, so its time-of-day fields stay as they
            // are. Calendar resolves set fields only on the later get calls in updateDateText, so
            // the order of the three set calls does not change the result.
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.set(Calendar.DAY_OF_MONTH, day)
            calendar.set(Calendar.MONTH, month - 1)
            calendar.set(Calendar.YEAR, year)
            updateDateText(calendar)
        }
        else {
            // In lunar mode the picker values are treated as a lunar day, month and year. The
            // converted array is read as solar day, month and year.
            val converted = DateUtil.lunarToSolar(day, month, year)

            solarArr = intArrayOf(converted[0], converted[1], converted[2])

            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.set(Calendar.DAY_OF_MONTH, converted[0])
            calendar.set(Calendar.MONTH, converted[1] - 1)
            calendar.set(Calendar.YEAR, converted[2])
            updateDateText(calendar)
        }
    }

    private fun bindButtons() {
        requireView().findViewById<TextView>(R.id.buttonClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.buttonView).setOnClickListener {
            // A zero delay queues the navigation on the main thread, so it runs after the current
            // click dispatch finishes.
            Handler(Looper.getMainLooper()).postDelayed({
                openFragment(DateDetailFragment.newInstance(solarArr))
            }, 0)
        }
    }

    private fun initDate() {
        val now = Calendar.getInstance(Locale.getDefault())
        updateDateText(now)

        val day = now.get(Calendar.DAY_OF_MONTH)
        val month = now.get(Calendar.MONTH) + 1
        val year = now.get(Calendar.YEAR)
        solarArr = intArrayOf(day, month, year)
        setupPickers(day, month, year)
    }

    private fun setupPickers(day: Int, month: Int, year: Int) {
        // The labels map index 0 to solar and index 1 to lunar. displayedValues must have exactly
        // maxValue - minValue + 1 entries, here two.
        val lunarStr = arrayOf("Dương lịch", "Âm lịch")
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).minValue = 0
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).maxValue = 1
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).displayedValues = lunarStr

        // Today's date is solar, so the first day range is the solar month length, for example 29
        // for February 2024.
        val maxDayInMonth = DateUtil.getDaysInMonth(month, year)
        requireView().findViewById<NumberPicker>(R.id.pickerDate).minValue = 1
        requireView().findViewById<NumberPicker>(R.id.pickerDate).maxValue = maxDayInMonth
        // Each value is set only after its bounds, so it is not clamped against the picker's
        // earlier bounds.
        requireView().findViewById<NumberPicker>(R.id.pickerDate).value = day

        requireView().findViewById<NumberPicker>(R.id.pickerMonth).minValue = 1
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).maxValue = 12
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).value = month

        requireView().findViewById<NumberPicker>(R.id.pickerYear).minValue = 1000
        requireView().findViewById<NumberPicker>(R.id.pickerYear).maxValue = 3000
        requireView().findViewById<NumberPicker>(R.id.pickerYear).value = year

        // All four pickers share one scroll handler, so stopping any of them triggers the same
        // refresh of solarArr and the text.
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).setOnScrollListener { p, sc ->
            onPickerScrolled(p, sc)
        }
        requireView().findViewById<NumberPicker>(R.id.pickerDate).setOnScrollListener { p, sc ->
            onPickerScrolled(p, sc)
        }
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).setOnScrollListener { p, sc ->
            onPickerScrolled(p, sc)
        }
        requireView().findViewById<NumberPicker>(R.id.pickerYear).setOnScrollListener { p, sc ->
            onPickerScrolled(p, sc)
        }

        // A change of type, month or year re-clamps the day range to that month: solar, or lunar
        // (29 or 30 days) in lunar mode. NumberPicker clamps its value when maxValue shrinks, e.g.
        // 31 becomes 30 on moving to April.
        requireView().findViewById<NumberPicker>(R.id.pickerMonth).setOnValueChangedListener { _, _, _ -> updateDayRange() }
        requireView().findViewById<NumberPicker>(R.id.pickerYear).setOnValueChangedListener { _, _, _ -> updateDayRange() }
        requireView().findViewById<NumberPicker>(R.id.pickerLunar).setOnValueChangedListener { _, _, _ -> updateDayRange() }
    }

    /**
     * Only maxValue changes here. The dates shown and solarArr update later, when a picker's
     * scroll goes idle and refreshFromPickers runs. Lunar month lengths come from
     * getLunarDaysInMonth, and solar ones from getDaysInMonth.
     */
    private fun updateDayRange() {
        val month = requireView().findViewById<NumberPicker>(R.id.pickerMonth).value
        val year = requireView().findViewById<NumberPicker>(R.id.pickerYear).value
        val newMaxDay = if (requireView().findViewById<NumberPicker>(R.id.pickerLunar).value == 0) DateUtil.getDaysInMonth(month, year)
        else DateUtil.getLunarDaysInMonth(month, year)
        requireView().findViewById<NumberPicker>(R.id.pickerDate).maxValue = newMaxDay
    }

    companion object {
    }
}
