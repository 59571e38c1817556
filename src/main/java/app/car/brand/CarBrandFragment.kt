/*
 * Loads a list of cars and shows one CarDetailFragment page per car in a ViewPager2, with a
 * drop-down menu of brand names for jumping between pages. After the view is created, setupViews
 * schedules loadCars, which asks CarRepository for data; handleLoadResult stores the cars,
 * buildPages builds the pages and brand names, and showPages binds them to the pager on the UI
 * thread. The lists carList, fragments and brandNames stay parallel by index, so page n, menu item
 * n and car n are always the same car. When the fragment's dialog shows, its bottom sheet is
 * forced fully open.
 */
package app.car.brand

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import app.car.main.R
import app.car.main.adapter.CarPagerAdapter
import app.car.main.ui.BaseFragment
import app.car.main.listener.FragmentLifecycleListener
import app.car.main.data.CarRepository
import app.car.main.data.CarSession
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail
import vn.galnodex.longan.app.AppUtil
import vn.galnodex.longan.app.MyApplication
import vn.galnodex.longan.util.HtmlUtils

class CarBrandFragment : BaseFragment() {

    /**
     * Session handed over by CarRepository.load through onSession; it is closed in onDetach.
     */
    private var session: CarSession? = null
    /**
     * Set true only when onSession arrives and cleared in handleLoadResult; while true, loadCars
     * returns without starting a new request.
     */
    private var loading: Boolean = false
    private var title: String? = null
    private var statusBarMargin: Boolean = false
    private var pagerAdapter: CarPagerAdapter? = null
    private var powerMenu: PowerMenu? = null
    /**
     * Detail to open first, matched in buildPages against each car's details by both code and
     * type.
     */
    private var selectedDetail: ItemCarDetail? = null
    private var lifecycleListener: FragmentLifecycleListener? = null
    /**
     * Index shared by the brand menu and the pager, changed only when a menu item is picked;
     * swiping pages leaves it unchanged.
     */
    private var selectedIndex: Int = 0
    /**
     * carList, fragments and brandNames are filled together in buildPages, so the same index
     * refers to the same car in all three.
     */
    private var carList = ArrayList<ItemCar>()
    private val fragments = ArrayList<Fragment>()
    private var brandNames = ArrayList<String>()

    companion object Factory {
        // Packs the arguments that onCreate reads back under the same keys; a null statusBarMargin
        // is stored as false.
        fun newInstance(
            title: String?,
            statusBarMargin: Boolean?,
            detail: ItemCarDetail?
        ): CarBrandFragment {
            val args = Bundle()
            args.putString("TITLE", title)
            args.putBoolean("STATUS_BAR_MARGIN", statusBarMargin ?: false)
            args.putParcelable("data_child", detail)
            val fragment = CarBrandFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.lifecycleListener?.onPreCreate()
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            title = args.getString("TITLE")
            statusBarMargin = args.getBoolean("STATUS_BAR_MARGIN")
            selectedDetail = args.getParcelable("data_child")
        }
    }

    override fun onCreateView( inflater: LayoutInflater,  container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_car, container, false)
    }

    override fun onDestroy() {
        this.lifecycleListener?.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        this.lifecycleListener?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDetach() {
        session?.close()
        this.lifecycleListener?.onDetach()
        super.onDetach()
    }

    override fun onPause() {
        this.lifecycleListener?.onPause()
        super.onPause()
    }

    override fun onResume() {
        this.lifecycleListener?.onResume()
        super.onResume()
    }

    override fun onStart() {
        this.lifecycleListener?.onStart()
        super.onStart()
    }

    override fun onStop() {
        this.lifecycleListener?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View,  savedInstanceState: Bundle?) {
        this.lifecycleListener?.onPreViewCreated()
        super.onViewCreated(view, savedInstanceState)
        // Only runs when the fragment has a dialog; each time the dialog shows, its sheet is
        // expanded.
        dialog?.setOnShowListener { d ->
            expandBottomSheet(d)
        }
        setupViews()
        bindClicks()
    }

    /**
     * Builds the menu from brandNames as they are at this moment; toggleBrandMenu reuses it
     * afterwards, so the names shown are those present on first opening.
     */
    private fun showBrandMenu() {
        val items = brandNames.map { name -> PowerMenuItem(name) }
        powerMenu = PowerMenu.Builder(requireContext())
            .addItemList(items)
            .setSelected(selectedIndex)
            .setAnimation(MenuAnimation.DROP_DOWN)
            .setMenuRadius(10f)
            .setMenuShadow(10f)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            .setSelectedTextColor(ContextCompat.getColor(requireContext(), R.color.yellow2))
            .setMenuColor(Color.WHITE)
            .setAutoDismiss(true)
            .setTextSize(16)
            .setFocusable(true)
            .setDividerHeight(1)
            .setDivider(ColorDrawable(ContextCompat.getColor(requireContext(), R.color.gray_light)))
            .setOnMenuItemClickListener { index, _ ->
                run {
                    // Picking, say, the third item stores index 2, highlights it in the menu and
                    // moves the pager straight to page 2 without animation.
                    this@CarBrandFragment.selectedIndex = index
                    this@CarBrandFragment.powerMenu!!.setSelectedPosition(this@CarBrandFragment.selectedIndex)
                    try {
                        view!!.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            .build()
        this@CarBrandFragment.powerMenu!!.setSelectedPosition(this@CarBrandFragment.selectedIndex)
    }

    private fun expandBottomSheet( dialogInterface: DialogInterface) {
        // The cast throws if the dialog is not a BottomSheetDialog.
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        // Without the sheet view, the sheet behaviour is left unchanged.
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
        BottomSheetBehavior.from(bottomSheet).apply {
            // Opens the sheet fully, skips the collapsed state and blocks dragging, so the sheet
            // stays expanded until it is dismissed.
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            isDraggable = false
        }
    }

    /**
     * Shows the brand of the car at the given page; an out-of-range position or a missing view is
     * caught and only printed.
     */
    private fun updateBrandText( position: Int) {
        try {
            val brandText = carList[position].brand
            view!!.findViewById<TextView>(R.id.textBrand).text = brandText ?: ""
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun toggleBrandMenu() {
        if (powerMenu != null) {
            // The menu already exists, so only the highlight is updated to selectedIndex before it
            // is shown under the brand button.
            powerMenu!!.setSelection(selectedIndex)
            powerMenu!!.showAsDropDown(view!!.findViewById<LinearLayout>(R.id.buttonSelectBrand))
        } else {
            // On first use the menu is built, which also assigns powerMenu before it is shown.
            showBrandMenu()
            powerMenu!!.showAsDropDown(view!!.findViewById<LinearLayout>(R.id.buttonSelectBrand))
        }
    }

    /**
     * Puts the message in the notice view and hides the spinner on the UI thread, so callbacks
     * from other threads can use it; a null message changes nothing.
     */
    private fun showMessage( message: String?) {
        if (message == null) return
        activity?.runOnUiThread {
            try {
                view!!.findViewById<TextView>(R.id.textNotify).text = message
                view!!.findViewById<TextView>(R.id.textNotify).visibility = View.VISIBLE
                view!!.findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun loadCars() {
        // Skips a second request while one is running, and any request once the fragment is
        // removed.
        if (loading || !isAdded) return
        val hasNetwork = MyApplication.getInstance().isNetworkAvailable()
        // Without a network connection no request is made, and the notice offers a tap to retry.
        if (!hasNetwork) {
            loading = false
            showMessage(activity?.getString(R.string.msg_network_error))
            return
        }
        // The repository reports twice: first the session, then the result, which handleLoadResult
        // processes.
        CarRepository.load(requireContext(), null, object : CarRepository.CarLoadCallback {
            override fun onSession( session: CarSession) {
                this@CarBrandFragment.session = session
                this@CarBrandFragment.loading = true
            }

            override fun onCarsLoaded( success: Boolean,  errorMessage: String?,  page: Int?,  carList: ArrayList<ItemCar>?) {
                handleLoadResult(success, errorMessage, carList)
            }
        })
    }

    private fun handleLoadResult( success: Boolean,  message: String?,  carList: ArrayList<ItemCar>?) {
        // A result arriving after removal is dropped, since requireActivity and the view would no
        // longer be usable.
        if (!isAdded) return
        // Clearing the flag before any early return lets a later tap on the notice start a new
        // load.
        loading = false
        if (!success) {
            showMessage(message)
            return
        }
        // An empty or null list shows the empty-data notice and keeps any pages already built.
        if (carList.isNullOrEmpty()) {
            showMessage(requireActivity().getString(R.string.msg_empty_data))
            return
        }
        // The received items are copied into the fragment's own list, so a later change to the
        // caller's list does not affect the pages.
        this@CarBrandFragment.carList.clear()
        this@CarBrandFragment.carList.addAll(carList)
        try {
            // buildPages posts showPages to the UI thread, and the spinner is hidden in a second
            // UI-thread post after that.
            buildPages()
            activity?.runOnUiThread {
                hideProgress()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun hideProgress() {
        try {
            view!!.findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.GONE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun bindClicks() {
        view!!.findViewById<ImageView>(R.id.buttonBack).setOnClickListener { view -> onBackClick(view) }
        // A tap on the error notice retries the load.
        view!!.findViewById<TextView>(R.id.textNotify).setOnClickListener { notice ->
            notice.visibility = View.GONE
            // The spinner reappears before loadCars, which will hide it again through showMessage
            // or hideProgress.
            view!!.findViewById<LoadingIndicatorView>(R.id.progressBar).visibility = View.VISIBLE
            loadCars()
        }
        view!!.findViewById<LinearLayout>(R.id.buttonSelectBrand).setOnClickListener { view ->
            onSelectBrandClick(
                view
            )
        }
    }

    private fun onSelectBrandClick( view: View?) {
        toggleBrandMenu()
    }

    private fun onBackClick( view: View?) {
        dismiss()
    }

    private fun setupViews() {
        // The action bar gets a status-bar-high top margin only when the caller asked for it.
        if (statusBarMargin) (view!!.findViewById<RelativeLayout>(R.id.layoutActionbar).layoutParams as ViewGroup.MarginLayoutParams).topMargin = AppUtil.getStatusBarHeight(requireActivity())
        AppUtil.setStatusBar(requireActivity(), fontColorDark = true, bgColor = null)
        HtmlUtils.setHtmlText(title, view!!.findViewById<TextView>(R.id.textTitle))
        AppUtil.setRoundedCorners(
            requireContext(),
            view!!.findViewById<LinearLayout>(R.id.buttonSelectBrand),
            R.dimen.dimen_30
        )
        // The first load starts 200 ms after the views are set up, on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({ loadCars() }, 200)
    }

    private fun buildPages() {
        fragments.clear()
        brandNames.clear()
        // -1 means no page has been matched yet; it also stops matching after the first car that
        // holds the detail.
        var openPosition = -1
        carList.forEach { car ->
            // The first car holding the preselected detail gets the detail and becomes the opened page
            var fragment: CarDetailFragment? = null
            if (openPosition == -1 && selectedDetail != null) {
                selectedDetail?.code?.let { selectedCode ->
                    car.details?.let { modelList ->
                        for (model in modelList) {
                            // Both must agree: a detail with the same code but a different type is
                            // not matched.
                            if (selectedCode == model.code && selectedDetail!!.type == model.type) {
                                // fragments.size is the index this car's page is about to get,
                                // because the page is added right after.
                                openPosition = fragments.size
                                fragment = CarDetailFragment.createSelected(car, selectedDetail)
                                break
                            }
                        }
                    }
                }
            }
            // Cars without the match get the plain page.
            fragments.add(fragment ?: CarDetailFragment.create(car))
            // A null brand becomes an empty menu entry, which keeps brandNames the same length as
            // fragments.
            brandNames.add(car.brand ?: "")
        }
        // With no match, or no preselected detail, the pager opens on the first page.
        if (openPosition < 0) openPosition = 0
        requireActivity().runOnUiThread { showPages(openPosition) }
    }

    private fun showPages( position: Int) {
        view!!.findViewById<LinearLayout>(R.id.buttonSelectBrand).visibility = View.VISIBLE
        // A new adapter is created on every call, holding the freshly built page list.
        pagerAdapter = CarPagerAdapter(requireActivity(), fragments)
        val viewPager = view!!.findViewById<ViewPager2>(R.id.viewPager)
        // Keeps one page on each side of the current page alive.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = pagerAdapter
        viewPager.setCurrentItem(position, false)
        // Each call registers another callback, so every page change updates the brand text once
        // per registered callback.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected( position: Int) {
                super.onPageSelected(position)
                updateBrandText(position)
            }
        })
        // setCurrentItem ran before the callback was registered, so the brand text for the opening
        // page is set here directly.
        updateBrandText(position)
    }
}
