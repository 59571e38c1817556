/*
 * Shows two swipeable pages, live TV and radio, each a TvTabFragment, under a header with a button
 * per tab and a back button that pops the activity's back stack. When the view is created, the
 * header is styled, the pager is built, and then clicks are wired. selectTab runs on startup and
 * on every page change. It marks the matching header button as selected, tints the button icons,
 * pauses the page that was current and tells the new page it is shown. The fragments list and
 * currentFragment are the state shared between pager setup and tab selection.
 */
package app.home

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.resources.ids.ResourceIds
import app.adapter.FragmentTabAdapter
import app.theme.ThemeConfig
import vn.galnodex.longan.R
import vn.galnodex.longan.app.Logger
import vn.galnodex.longan.app.MyApplication
import vn.galnodex.longan.app.AppUtil

class TabTvRadioFragment : Fragment() {

    /**
     * Pages in pager order; selectTab indexes this list by position, so 0 is TV and 1 is radio.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Page chosen by the last selectTab call, kept so it can be paused on the next switch; null
     * before the first call.
     */
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_tv_radio, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("TabTVRadioFrg", "onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        Logger.log("TabTVRadioFrg", "onDetach")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three steps look views up through requireView, so they only work once the view
        // exists, which is why they run here and not in onCreate.
        applyStyles()
        initContent()
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupClickListeners() {
        requireView().findViewById<ImageView>(ResourceIds.buttonBack).setOnClickListener(
            { v: View? ->
                requireActivity().supportFragmentManager.popBackStack()
            })
        // The tab buttons only move the pager; the pager's onPageSelected then calls selectTab, so
        // the buttons never select a tab directly.
        requireView().findViewById<TextView>(ResourceIds.buttonTabTV).setOnClickListener(
            { v: View? -> requireView().findViewById<ViewPager>(ResourceIds.pager).setCurrentItem(0, true) })
        requireView().findViewById<TextView>(ResourceIds.buttonTabRadio).setOnClickListener(
            { v: View? -> requireView().findViewById<ViewPager>(ResourceIds.pager).setCurrentItem(1, true) })
    }

    fun initContent() {
        setupPager()
    }

    fun setupPager() {
        // Clearing first keeps exactly two pages if setupPager runs again on a recreated view,
        // since this list lives as long as the fragment.
        fragments.clear()
        var fragment = TvTabFragment()
        var bundle = Bundle()
        // The list size before adding becomes the position, so TV gets 0 and radio gets 1.
        bundle.putInt("TAB_POSITION", fragments.size)
        bundle.putString("type", "live")
        bundle.putString("tab_type", "tivi") // Gửi tab_type cho tab TV
        fragment.arguments = bundle
        fragments.add(fragment)
        fragment = TvTabFragment()
        bundle = Bundle()
        bundle.putInt("TAB_POSITION", fragments.size)
        bundle.putString("type", "radio")
        bundle.putString("tab_type", "radio") // Gửi tab_type cho tab Radio
        fragment.arguments = bundle
        fragments.add(fragment)
        // Pages are children of this fragment, so their lifecycle follows it.
        val adapter = FragmentTabAdapter(childFragmentManager,
            fragments, ArrayList<String?>())
        requireView().findViewById<ViewPager>(ResourceIds.pager).adapter = adapter
        requireView().findViewById<ViewPager>(ResourceIds.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The pager does not fire onPageSelected for the page it starts on, so this call marks and
        // shows the TV tab at startup.
        selectTab(0)
    }

    fun selectTab(position: Int) {
        requireView().findViewById<TextView>(ResourceIds.buttonTabTV).isSelected = position == 0
        requireView().findViewById<TextView>(ResourceIds.buttonTabRadio).isSelected = position == 1

        // Tô màu icon tab theo trạng thái selected
        requireView().findViewById<TextView>(ResourceIds.buttonTabTV)?.post {
            AppUtil.tintCompoundDrawablesByResource(requireContext(), requireView().findViewById<TextView>(ResourceIds.buttonTabTV), if (requireView().findViewById<TextView>(ResourceIds.buttonTabTV).isSelected) vn.galnodex.longan.R.color.white else vn.galnodex.longan.R.color.gray7)
        }
        requireView().findViewById<TextView>(ResourceIds.buttonTabRadio)?.post {
            AppUtil.tintCompoundDrawablesByResource(requireContext(), requireView().findViewById<TextView>(ResourceIds.buttonTabRadio), if (requireView().findViewById<TextView>(ResourceIds.buttonTabRadio).isSelected) vn.galnodex.longan.R.color.white else vn.galnodex.longan.R.color.gray7)
        }

        // Pauses the outgoing page before currentFragment is replaced; on the first call it is
        // null and nothing is paused.
        if (currentFragment is TvTabFragment) {
            val fragment =
                currentFragment as TvTabFragment
            fragment.pauseCurrentFragment()
        }
        val selectedFragment: Fragment = fragments.get(position)
        currentFragment = selectedFragment

        // Both pages are TvTabFragment, so either tab is told it is shown and the orientation
        // follows the sensor.
        if (selectedFragment is TvTabFragment) {
            selectedFragment.onTabShown()
            // Cho phép landscape khi mở tab TV
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        }
    }

    fun applyStyles() {
        AppUtil.setRoundedCorners(requireContext(), requireView().findViewById<TextView>(ResourceIds.buttonTabTV), vn.galnodex.longan.R.dimen.dimen_20)
        AppUtil.setRoundedCorners(requireContext(), requireView().findViewById<TextView>(ResourceIds.buttonTabRadio), vn.galnodex.longan.R.dimen.dimen_20)

        val statusBarHeight = AppUtil.getStatusBarHeight(requireActivity())
        val params = requireView().findViewById<RelativeLayout>(ResourceIds.layoutTab)
            .getLayoutParams() as RelativeLayout.LayoutParams
        // Moves the tab bar down by the status bar height so it starts below the status bar.
        params.topMargin = statusBarHeight

        // The background image and the progress tint both use ThemeConfig.previousIndex, so they
        // come from the same theme entry; parseColor throws if that colour string is invalid.
        MyApplication.getInstance().loadResource(requireContext(), ThemeConfig.backgroundImages[ThemeConfig.previousIndex], requireView().findViewById<ImageView>(ResourceIds.imageBgMainNew))

        requireView().findViewById<ProgressBar>(ResourceIds.progressBar)
            .setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])))
    }

    companion object
}
