/*
 * Hosts the utility buttons and opens each utility as a dialog sheet in its child fragment
 * manager, with at most one sheet open. onCreate reads the launch arguments and onViewCreated
 * wires the buttons and the back callback, then may open a requested utility. open() records the
 * sheet, enables back handling and reports page 1. An observer on the sheet's destruction undoes
 * all three. A weather summary line tracks the first saved location and follows choices and
 * removals made in the weather sheet.
 */
package common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.calendar.convert.ConvertDateDialog
import app.car.brand.CarBrandFragment
import app.covid.vn.CovidVnFragment
import app.weather.forecast.listener.LocationSelectListener
import app.weather.location.sheet.WeatherLocationFollowSheet
import vn.galnodex.longan.R
import vn.galnodex.longan.activity.MainActivity
import vn.galnodex.longan.app.AppUtil
import vn.go.fenvibex.model.ItemCarDetail
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.LocationUtils

/**
 * The utilities page: car prices, Covid-19 figures, followed weather locations and the solar/lunar
 * date converter, each opened as a sheet over it. Page 0 is the list and page 1 an open utility,
 * reported to the listener so the host's back key closes the utility before the page.
 */
class UtilityFragment : Fragment() {

    interface OnPageChangedListener {
        fun onPageChanged(position: Int)
    }

    companion object {
        const val TYPE_CAR = "car"
        const val TYPE_COVID = "covid"
        const val TYPE_WEATHER = "weather"
        const val TYPE_CALENDAR = "calendar"

        /** type, when given, opens that utility at once; detail preselects a car version. */
        fun newInstance(type: String?, title: String?, statusBarMargin: Boolean?, backEnabled: Boolean?, detail: ItemCarDetail?): UtilityFragment {
            val args = Bundle()
            args.putString("TYPE", type)
            args.putString("TITLE", title)
            // A null flag is stored as false, so onCreate always finds a boolean.
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            args.putBoolean("BACK_ENABLED", backEnabled ?: false)
            args.putParcelable("data_child", detail)
            val fragment = UtilityFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var type: String? = null
    private var title: String? = null
    private var statusBarMargin = false
    private var backEnabled = false
    private var carDetail: ItemCarDetail? = null
    private var pageListener: OnPageChangedListener? = null
    /**
     * Non-null from open() until that sheet is destroyed; while set, further opens are ignored.
     */
    private var openSheet: DialogFragment? = null
    /**
     * The location the summary shows, compared by id when one is removed.
     */
    private var weatherLocation: ItemWeatherLocation? = null

    private val weatherListener = object : LocationSelectListener {
        override fun onLocationSelected(itemObj: ItemWeatherLocation) = showWeather(itemObj)

        override fun onLocationPicked(itemObj: ItemWeatherLocation) = showWeather(itemObj)

        override fun onLocationRemoved(location: ItemWeatherLocation) {
            // Removing the shown location falls back to the first saved one. With no saved
            // locations, the summary shows the empty text.
            if (location.id == weatherLocation?.id) showWeather(LocationUtils.getSavedLocations(requireContext())?.firstOrNull())
        }
    }

    /** While a utility is open, a back press the host passes on closes it. */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            openSheet?.dismiss()
        }
    }

    fun setOnPageChangedListener(listener: OnPageChangedListener?) {
        pageListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            type = args.getString("TYPE")
            title = args.getString("TITLE")
            statusBarMargin = args.getBoolean("STATUS_BAR_MARGIN")
            backEnabled = args.getBoolean("BACK_ENABLED")
            carDetail = args.getParcelable("data_child")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_utility, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (statusBarMargin) {
            (view.findViewById<View>(R.id.layoutActionbar).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                AppUtil.getStatusBarHeight(requireActivity())
        }
        view.findViewById<TextView>(R.id.textTitle).text = title
        val buttonBack = view.findViewById<ImageView>(R.id.buttonBack)
        buttonBack.visibility = if (backEnabled) View.VISIBLE else View.GONE
        // Only a MainActivity host acts on this; with any other host the button does nothing.
        buttonBack.setOnClickListener { (activity as? MainActivity)?.closeDialog() }
        view.findViewById<View>(R.id.buttonCarPrice).setOnClickListener { open(TYPE_CAR) }
        view.findViewById<View>(R.id.buttonCovid).setOnClickListener { open(TYPE_COVID) }
        view.findViewById<View>(R.id.buttonWeather).setOnClickListener { open(TYPE_WEATHER) }
        view.findViewById<View>(R.id.buttonConvertDate).setOnClickListener { open(TYPE_CALENDAR) }
        // Tied to the view's lifecycle so it is removed with the view; it starts disabled and
        // open() enables it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        showWeather(LocationUtils.getSavedLocations(requireContext())?.firstOrNull())
        // Only on first creation, so a recreated fragment does not open the requested utility a
        // second time.
        if (savedInstanceState == null) type?.let { open(it) }
    }

    private fun open(type: String) {
        // A second utility cannot open while one is showing.
        if (openSheet != null) return
        val sheet: DialogFragment = when (type) {
            TYPE_CAR -> CarBrandFragment.newInstance(getString(R.string.utility_car), statusBarMargin, carDetail)
            TYPE_COVID -> CovidVnFragment.newInstance(getString(R.string.utility_covid), statusBarMargin)
            TYPE_WEATHER -> WeatherLocationFollowSheet.newInstance().also { it.listener = weatherListener }
            TYPE_CALENDAR -> ConvertDateDialog()
            else -> return
        }
        openSheet = sheet
        backCallback.isEnabled = true
        // Destroying the sheet, by back, dismiss or otherwise, clears the tracking, disables back
        // handling and reports page 0.
        sheet.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                openSheet = null
                backCallback.isEnabled = false
                pageListener?.onPageChanged(0)
            }
        })
        // The type string doubles as the fragment tag.
        sheet.show(childFragmentManager, type)
        pageListener?.onPageChanged(1)
    }

    private fun showWeather(location: ItemWeatherLocation?) {
        weatherLocation = location
        // Before the view exists or after it is gone, only the field is updated.
        view?.findViewById<TextView>(R.id.textWeatherInfo)?.text = if (location == null) getString(R.string.utility_weather_empty)
        else getString(R.string.utility_weather_info, location.name, location.temperature, location.description)
    }
}
