/*
 * Shows the full detail of one solar day. The day is read from the "SOLAR" argument, or today when
 * that argument is missing. It is converted to its lunar date through DateUtil, and the weekday,
 * solar day, month and year, and lunar text are filled into the sheet's views.
 */
package app.calendar.convert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.calendar.lunar.R
import app.calendar.lunar.ui.BaseFragment
import vn.galnodex.longan.app.AppUtil
import vn.go.fenvibex.util.DateUtil
import java.util.Calendar

/** One day in full: its weekday, solar date and lunar date with the year's Can Chi. */
class DateDetailFragment : BaseFragment() {

    companion object {
        /** solar holds day, month (1..12) and year. */
        fun newInstance(solar: IntArray): Fragment {
            val args = Bundle()
            args.putIntArray("SOLAR", solar)
            val fragment = DateDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar_date_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val now = Calendar.getInstance()
        // Without arguments the sheet shows today. Calendar.MONTH counts from 0, so the +1 turns
        // it into the 1..12 month that solar expects.
        val solar = arguments?.getIntArray("SOLAR")
            ?: intArrayOf(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR))
        val day = Calendar.getInstance()
        // Calendar months run 0..11, so solar[1] - 1 maps back. For example, {5, 3, 2024} becomes
        // 5 March 2024.
        day.set(solar[2], solar[1] - 1, solar[0])
        val lunar = DateUtil.solarToLunar(solar[0], solar[1], solar[2])

        view.findViewById<TextView>(R.id.textDayOfWeek).text = AppUtil.getDayOfWeekLabel(day.get(Calendar.DAY_OF_WEEK))
        view.findViewById<TextView>(R.id.textSolarDay).text = solar[0].toString()
        view.findViewById<TextView>(R.id.textSolarMonth).text = getString(R.string.date_detail_solar_month, solar[1], solar[2])
        // lunar[0] and lunar[1] fill the first two placeholders. The leap label is added only when
        // lunar[3] is 1, and lunar[2] is the year passed to getLunarYearName.
        view.findViewById<TextView>(R.id.textLunar).text = getString(
            R.string.date_detail_lunar, lunar[0], lunar[1],
            if (lunar[3] == 1) getString(R.string.date_detail_leap) else "", DateUtil.getLunarYearName(lunar[2])
        )
        // dismiss() closes the bottom sheet that BaseFragment provides.
        view.findViewById<TextView>(R.id.buttonClose).setOnClickListener { dismiss() }
    }
}
