/*
 * Shows nationwide Covid-19 figures in a bottom-sheet dialog: 200 ms after the view is set up it
 * asks CovidRepository for data, and on success fills four stat boxes, a province list and a line
 * chart. Control runs loadData, then the repository callback, then handleResult, then showContent,
 * which on the UI thread calls fillGeneralStats, fillProvinceList and drawChart in that order. The
 * fetched ItemCovid stays in covidData so the more-provinces click can append rows later. The
 * loading flag blocks overlapping requests, and the saved session lets onDetach cancel one in
 * flight. Errors show in textNotify, which also acts as the retry button.
 */
package app.covid.vn

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.anychart.AnyChart
import com.anychart.chart.common.dataentry.DataEntry
import com.anychart.chart.common.dataentry.ValueDataEntry
import com.anychart.data.Set
import com.anychart.enums.Anchor
import com.anychart.enums.MarkerType
import com.anychart.enums.TooltipPositionMode
import com.anychart.graphics.vector.Stroke
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.anychart.AnyChartView

import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.CovidProvinceAdapter
import vn.go.fenvibex.lifecycle.FragmentLifecycleListener
import vn.go.fenvibex.model.ItemCovid
import vn.go.fenvibex.model.ItemCovidProvince
import vn.go.fenvibex.network.CovidRepository
import vn.go.fenvibex.network.CovidSession
import vn.galnodex.longan.app.AppUtil
import vn.galnodex.longan.app.MyApplication
import vn.galnodex.longan.service.RequestParams
import vn.galnodex.longan.util.GridSpacingDecoration
import vn.galnodex.longan.util.HtmlUtils
import vn.go.fenvibex.ui.BaseFragment

class CovidVnFragment : BaseFragment() {

    /**
     * Read from the TITLE argument in onCreate and rendered as HTML into textTitle by
     * setupToolbar.
     */
    private var title: String? = null
    /**
     * When true, setupToolbar pushes the action bar down by the status bar height.
     */
    private var statusBarMargin = false

    /**
     * Session handed over by the repository in onRequest; onDetach calls cancel on it.
     */
    private var request: CovidSession? = null
    /**
     * True from onRequest until handleResult runs; while it is set, loadData returns at once, so
     * repeated retry taps start no second request.
     */
    private var loading = false

    /**
     * Last successful response; showContent and the more-provinces click both read it.
     */
    private var covidData: ItemCovid? = null
    private var lifecycleHelper: FragmentLifecycleListener? = null
    /**
     * Rows for the province adapter; it is built on this list once, and later rows are appended
     * here before notifying the adapter instead of creating a new one.
     */
    private val provinces = ArrayList<ItemCovidProvince>()

    /**
     * Each getter looks the view up again on every access through requireView, which throws
     * IllegalStateException when the fragment has no view; the try/catch blocks around UI updates
     * absorb that case.
     */
    private val textTitle: TextView get() = requireView().findViewById(R.id.textTitle)
    private val buttonBack: ImageView get() = requireView().findViewById(R.id.buttonBack)
    private val textNotify: TextView get() = requireView().findViewById(R.id.textNotify)
    private val progressBar: View get() = requireView().findViewById(R.id.progressBar)
    private val textViewMoreProvince: TextView get() = requireView().findViewById(R.id.textViewMoreProvince)
    private val recyclerViewProvince: RecyclerView get() = requireView().findViewById(R.id.recyclerViewProvince)
    private val layoutContent: View get() = requireView().findViewById(R.id.layoutContent)
    private val textTime: TextView get() = requireView().findViewById(R.id.textTime)
    private val layoutChart: View get() = requireView().findViewById(R.id.layoutChart)
    private val chartView: AnyChartView get() = requireView().findViewById(R.id.chartView)
    private val progressBarChart: View get() = requireView().findViewById(R.id.progressBarChart)
    private val textBoxSubTitle1: TextView get() = requireView().findViewById(R.id.textBoxSubTitle1)
    private val textBoxSubTitle2: TextView get() = requireView().findViewById(R.id.textBoxSubTitle2)
    private val textBoxSubTitle3: TextView get() = requireView().findViewById(R.id.textBoxSubTitle3)
    private val textBoxSubTitle4: TextView get() = requireView().findViewById(R.id.textBoxSubTitle4)
    private val textBox1: TextView get() = requireView().findViewById(R.id.textBox1)
    private val textBox2: TextView get() = requireView().findViewById(R.id.textBox2)
    private val textBox3: TextView get() = requireView().findViewById(R.id.textBox3)
    private val textBox4: TextView get() = requireView().findViewById(R.id.textBox4)

    /**
     * Arguments come from newInstance; without arguments, title stays null and statusBarMargin
     * stays false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleHelper?.onCreate()
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            title = args.getString("TITLE")
            statusBarMargin = args.getBoolean("STATUS_BAR_MARGIN")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleHelper?.onViewCreated()

        // Once the dialog is shown, its bottom sheet is forced open; see configureBottomSheet.
        dialog?.setOnShowListener { configureBottomSheet(it) }
        setupToolbar()
        bindClickListeners()
    }

    /**
     * Must run after the view exists, because every view here is resolved through requireView.
     */
    private fun setupToolbar() {
        // The cast expects layoutActionbar's parent to give it margin layout params.
        if (statusBarMargin) {
            (requireView().findViewById<View>(R.id.layoutActionbar).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                AppUtil.getStatusBarHeight(requireActivity())
        }

        AppUtil.setStatusBar(requireActivity(), true, null)

        HtmlUtils.setHtmlText(title, textTitle)

        // The first load starts 200 ms after the view is set up; loadData checks isAdded in
        // case the fragment goes away in between.
        Handler(Looper.getMainLooper()).postDelayed({
            loadData()
        }, 200)
    }

    /**
     * Inflates without attaching; the framework adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_covid_vn, container, false)
    }

    /**
     * Cancels any request still running before the fragment leaves its host.
     */
    override fun onDetach() {
        request?.cancel()
        lifecycleHelper?.onDetach()
        super.onDetach()
    }

    override fun onDestroy() {
        lifecycleHelper?.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleHelper?.onDestroyView()
        super.onDestroyView()
    }

    override fun onPause() {
        lifecycleHelper?.onPause()
        super.onPause()
    }

    override fun onResume() {
        lifecycleHelper?.onResume()
        super.onResume()
    }

    override fun onStart() {
        lifecycleHelper?.onStart()
        super.onStart()
    }

    override fun onStop() {
        lifecycleHelper?.onStop()
        super.onStop()
    }

    private fun bindClickListeners() {
        buttonBack.setOnClickListener {
            dismiss()
        }

        // Retry path: hides the message, shows the spinner and calls loadData again, which still
        // honours the loading and isAdded checks.
        textNotify.setOnClickListener {
            textNotify.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            loadData()
        }

        // Appends provinces from index 10 onward, since fillProvinceList already added the first
        // 10. With 25 provinces, indices 10 to 24 add 15 rows, giving 25 in the list. The button
        // hides itself first, so one tap expands the list once.
        textViewMoreProvince.setOnClickListener {
            textViewMoreProvince.visibility = View.GONE

            covidData?.provinces?.let {
                if (it.isNotEmpty()) {
                    if (it.size > 10) {
                        for (i in 10 until it.size) {
                            provinces.add(it[i])
                        }

                        val adapter = recyclerViewProvince.adapter

                        // Notifying is enough because the adapter was created over this same
                        // provinces list in fillProvinceList.
                        if (adapter is CovidProvinceAdapter) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns if a request is in flight or the fragment is not attached, which covers the delayed
     * first call arriving after removal. With no network it shows the network error instead of
     * requesting.
     */
    private fun loadData() {
        if (loading || !isAdded) {
            return
        }

        if (!MyApplication.getInstance().isNetworkAvailable()) {
            loading = false
            showError(activity?.getString(R.string.msg_network_error))
            return
        }

        val params = RequestParams()
        params.put("type", "vn")

        CovidRepository.loadCovidData(requireContext(), params, object : CovidRepository.CovidCallback {

            // loading is set here, when the repository reports its session, not before the call is
            // made.
            override fun onRequest(session: CovidSession) {
                request = session
                loading = true
            }

            override fun onResult(success: Boolean, message: String?, code: Int?, data: ItemCovid?) {
                handleResult(success, message, data)
            }
        })
    }

    /**
     * Callback target for the repository; every view change it causes goes through runOnUiThread,
     * so the calling thread does not matter.
     */
    private fun handleResult(success: Boolean, message: String?, data: ItemCovid?) {
        if (isDetached) {
            return
        }

        loading = false

        // A failure shows the repository's message; a null message shows nothing, since showError
        // drops null.
        if (!success) {
            showError(message)
            return
        }

        // Success without a payload is treated as an error with the empty-data message.
        if (data == null) {
            showError(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        this.covidData = data

        // The content runnable is posted to the UI thread first, then the one hiding the spinner.
        try {
            showContent()

            activity?.runOnUiThread {
                try {
                    progressBar.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null message is dropped, leaving the spinner and notice as they are.
     */
    private fun showError(message: String?) {
        if (message == null) {
            return
        }

        activity?.runOnUiThread {
            try {
                textNotify.text = message
                textNotify.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Makes the content block visible, shows the time only when it is non-empty, then fills stats,
     * list and chart in that order.
     */
    private fun showContent() {
        requireActivity().runOnUiThread {
            layoutContent.visibility = View.VISIBLE


            val time = covidData?.time

            if (!time.isNullOrEmpty()) {
                textTime.text = covidData!!.time
                textTime.visibility = View.VISIBLE
            }

            fillGeneralStats()
            fillProvinceList()
            drawChart()
        }
    }

    /**
     * Any missing piece (data, chart, labels, series) returns before layoutChart is shown. Fewer
     * than three series also returns, because series 0, 1 and 2 are all plotted below.
     */
    private fun drawChart() {
        val data = covidData ?: return
        val lineChart = data.chart ?: return
        val xAxis = lineChart.labels ?: return
        val series = lineChart.data ?: return

        if (series.size < 3) {
            return
        }

        layoutChart.visibility = View.VISIBLE

        // The chart view shows progressBarChart while it renders.
        chartView.setProgressBar(progressBarChart)

        chartView.setZoomEnabled(true)

        val cartesian = AnyChart.line()

        cartesian.animation(true)

        cartesian.padding(10.0, 20.0, 5.0, 20.0)
        cartesian.crosshair().enabled(true)
        // Turns on the crosshair's y label and passes null for every yStroke argument.
        cartesian.crosshair().yLabel(true).yStroke(
            null as Stroke?,
            null,
            null,
            null as String?,
            null as String?
        )

        cartesian.tooltip().positionMode(TooltipPositionMode.POINT)
        cartesian.title("Biểu đồ cập nhật tình hình dịch Covid-19 tại Việt Nam")
        cartesian.yAxis(0).title("Số ca nhiễm")
        cartesian.xAxis(0).labels().padding(5.0, 5.0, 5.0, 5.0)

        val entries = ArrayList<DataEntry>()

        var startIndex = 0

        // Only the last 60 points are drawn
        if (xAxis.size > 60) {
            // With 75 labels, startIndex is 15, so indices 15 to 74 are drawn. Each series' values
            // are read with the same index i as the labels, so each needs at least as many values
            // as there are labels.
            startIndex = xAxis.size - 60
        }

        for (i in startIndex until xAxis.size) {
            val x = xAxis[i]

            // The "/2021" suffix is removed from each label, so "15/07/2021" shows as "15/07";
            // labels without it stay unchanged.
            entries.add(
                CovidDataEntry(
                    x.replace("/2021", ""),
                    series[0].values!![i],
                    series[1].values!![i],
                    series[2].values!![i]
                )
            )
        }

        val set = Set.instantiate()
        set.data(entries)

        // Three mappings read the same rows: series 0 takes value, series 1 value2 and series 2
        // value3, matching the keys CovidDataEntry sets.
        val m1 = set.mapAs("{ x: 'x', value: 'value' }")
        val m2 = set.mapAs("{ x: 'x', value: 'value2' }")
        val m3 = set.mapAs("{ x: 'x', value: 'value3' }")

        // All three lines share the same hover markers and tooltip placement; only the mapping and
        // the name differ.
        val s1 = cartesian.line(m1)
        s1.name(series[0].name)
        s1.hovered().markers().enabled(true)
        s1.hovered().markers().type(MarkerType.CIRCLE).size(4.0)
        s1.tooltip().position("right").anchor(Anchor.LEFT_CENTER).offsetX(5.0).offsetY(5.0)

        val s2 = cartesian.line(m2)
        s2.name(series[1].name)
        s2.hovered().markers().enabled(true)
        s2.hovered().markers().type(MarkerType.CIRCLE).size(4.0)
        s2.tooltip().position("right").anchor(Anchor.LEFT_CENTER).offsetX(5.0).offsetY(5.0)

        val s3 = cartesian.line(m3)
        s3.name(series[2].name)
        s3.hovered().markers().enabled(true)
        s3.hovered().markers().type(MarkerType.CIRCLE).size(4.0)
        s3.tooltip().position("right").anchor(Anchor.LEFT_CENTER).offsetX(5.0).offsetY(5.0)

        cartesian.legend().enabled(true)
        cartesian.legend().fontSize(13.0)
        cartesian.legend().padding(0.0, 0.0, 10.0, 0.0)

        chartView.setChart(cartesian)
    }

    /**
     * Boxes 1 and 4 show the today figure when isToday is true and the yesterday figure otherwise;
     * boxes 2 and 3 always show today. A daily line is written only when that box's today field is
     * non-empty, even when yesterday's value is the one displayed. A null isToday counts as false.
     */
    @SuppressLint("SetTextI18n")
    private fun fillGeneralStats() {
        val data = covidData ?: return
        val generalItem = data.general ?: return

        val isToday = generalItem.isToday ?: false

        textBoxSubTitle1.text = "Tổng: ${generalItem.total1}"

        if (!generalItem.today1.isNullOrEmpty()) {
            val text = if (isToday) {
                "Hôm nay: ${generalItem.today1}"
            } else {
                "Hôm qua: ${generalItem.yesterday1}"
            }

            textBox1.text = text
        }

        textBoxSubTitle2.text = "Tổng: ${generalItem.total2}"

        if (!generalItem.today2.isNullOrEmpty()) {
            textBox2.text = "Hôm nay: ${generalItem.today2}"
        }

        textBoxSubTitle3.text = "Tổng: ${generalItem.total3}"

        if (!generalItem.today3.isNullOrEmpty()) {
            textBox3.text = "Hôm nay: ${generalItem.today3}"
        }

        textBoxSubTitle4.text = "Tổng: ${generalItem.total4}"

        if (!generalItem.today4.isNullOrEmpty()) {
            val text = if (isToday) {
                "Hôm nay: ${generalItem.today4}"
            } else {
                "Hôm qua: ${generalItem.yesterday4}"
            }

            textBox4.text = text
        }
    }

    /**
     * Both views start hidden and come back only when there is at least one province. Up to 10
     * entries go straight into the list; beyond that the first 10 are added and the more button
     * appears. With 25 provinces, indices 0 to 9 show first and the button adds the other 15.
     */
    private fun fillProvinceList() {
        val data = covidData?.provinces

        recyclerViewProvince.visibility = View.GONE
        textViewMoreProvince.visibility = View.GONE

        if (data.isNullOrEmpty()) {
            return
        }

        // Adds spacing from dimen_3 between items of the one-column grid.
        recyclerViewProvince.addItemDecoration(GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dimen_3), 1))

        recyclerViewProvince.visibility = View.VISIBLE

        // Only the first 10 provinces are shown until "more" is tapped
        if (data.size <= 10) {
            provinces.addAll(data)
        } else {
            textViewMoreProvince.visibility = View.VISIBLE

            for (i in 0 until 10) {
                provinces.add(data[i])
            }
        }

        // A one-column GridLayoutManager lays the rows out as a vertical list.
        val layoutManager = GridLayoutManager(requireContext(), 1)
        val adapter = CovidProvinceAdapter(requireContext(), provinces)

        recyclerViewProvince.isNestedScrollingEnabled = false
        recyclerViewProvince.setHasFixedSize(false)
        recyclerViewProvince.layoutManager = layoutManager
        recyclerViewProvince.adapter = adapter
        recyclerViewProvince.scheduleLayoutAnimation()
    }

    /**
     * Holds three y values for one x label: value through the base class, plus value2 and value3
     * as extra keys that the mappings in drawChart read.
     */
    private class CovidDataEntry(x: String?, value: Number?, value2: Number?, value3: Number?) :
        ValueDataEntry(x, value) {
        init {
            setValue("value2", value2)
            setValue("value3", value3)
        }
    }

    companion object {
        /**
         * Packs the arguments that onCreate reads back; a null statusBarMargin is stored as false.
         */
        fun newInstance(title: String?, statusBarMargin: Boolean?): CovidVnFragment {
            val args = Bundle()
            val fragment = CovidVnFragment()
            args.putString("TITLE", title)
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            fragment.arguments = args
            return fragment
        }

        /**
         * Finds the sheet container by the Material design_bottom_sheet id and returns if it is
         * absent. It then opens the sheet fully expanded, skips the collapsed state and turns off
         * dragging, so the sheet cannot be swiped down. The cast requires the dialog to be a
         * BottomSheetDialog.
         */
        private fun configureBottomSheet(dialogInterface: DialogInterface) {
            val d = (dialogInterface as BottomSheetDialog)
            val bottomSheetInternal = d.findViewById<View>(R.id.design_bottom_sheet) ?: return

            val behavior = BottomSheetBehavior.from(bottomSheetInternal)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.setSkipCollapsed(true)
            behavior.setDraggable(false)
        }
    }
}
