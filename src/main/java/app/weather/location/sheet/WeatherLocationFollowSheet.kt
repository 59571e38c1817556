/*
 * Shows a sheet listing the user's saved weather locations, with an Add button that opens
 * WeatherLocationAddSheet and an edit mode for removing entries. loadLocations reads the saved
 * list from LocationUtils into locations, and ManageLocationAdapter draws that list directly.
 * Every add or removal therefore changes the list first and then refreshes the adapter. Picks,
 * additions and removals are reported through the public listener field. updateChangeButton shows
 * the Change button only while more than one location exists, and the same check decides whether
 * edit mode can be toggled.
 */
package app.weather.location.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.weather.forecast.R
import app.weather.forecast.adapter.ManageLocationAdapter
import app.weather.forecast.listener.LocationSelectListener
import app.weather.forecast.ui.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.LocationUtils
import vn.galnodex.longan.util.GridSpacingDecoration
import vn.galnodex.longan.app.AppUtil

class WeatherLocationFollowSheet : BaseFragment() {

    companion object {
        fun newInstance(type: String? = null): WeatherLocationFollowSheet {
            return WeatherLocationFollowSheet().apply {
                arguments = Bundle().apply {
                    putString("TYPE", type)
                }
            }
        }
    }

    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString("TYPE") // get bundle
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_weather_location_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the dialog is shown, the sheet expands fully. If no bottom-sheet container is
        // found, nothing changes.
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            
            bottomSheet?.let {
                bottomSheetBehavior = BottomSheetBehavior.from(it)
                bottomSheetBehavior?.let { behavior ->
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.skipCollapsed = true
                    behavior.isDraggable = true
                }
            }
        }

        // Both calls look up views through requireView, so they run only once the view exists.
        loadLocations()
        setupListeners()
    }

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private var adapter: ManageLocationAdapter? = null

    /**
     * The adapter holds this same list, so adding to or removing from it changes what it draws
     * after a notify.
     */
    private var locations: ArrayList<ItemWeatherLocation> = arrayListOf()

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Receives picks from the list, additions made through the add sheet and removals made in edit
     * mode.
     */
    var listener: LocationSelectListener? = null

    /**
     * Switches every row's editable state, redraws all rows and sets the button label.
     * setupListeners later reads that label back to decide which way to toggle.
     */
    private fun setEditMode(isEdit: Boolean) {
        if (isEdit) {
            adapter?.setEditable(true)
            adapter?.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.buttonChange).text = getString(R.string.done)
        } else {
            adapter?.setEditable(false)
            adapter?.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.buttonChange).text =
                getString(R.string.change)
        }
    }

    private fun setupRecyclerView() {
        // Builds a single column of rows with the space_item dimension as spacing.
        val itemDecoration = GridSpacingDecoration(resources.getDimensionPixelSize(R.dimen.space_item), 1)
        val manager = GridLayoutManager(requireContext(), 1)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        requireActivity().runOnUiThread {
            adapter = ManageLocationAdapter(requireContext(), locations).apply {
                // The decoration is added only when none exists, so building a new adapter does
                // not stack extra spacing.
                if (recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(itemDecoration)
                }
                recyclerView.layoutManager = manager
                recyclerView.adapter = this
                recyclerView.scheduleLayoutAnimation()
                setListener(object : ManageLocationAdapter.ManageLocationListener {
                    // A tap reports the location as picked and closes the sheet.
                    override fun onItemClicked(itemObj: ItemWeatherLocation, pos: Int) {
                        this@WeatherLocationFollowSheet.listener?.onLocationPicked(itemObj)
                        this@WeatherLocationFollowSheet.dismiss()
                    }

                    override fun onItemRemoved(
                        itemObj: ItemWeatherLocation,
                        pos: Int
                    ) {
                        super.onItemRemoved(itemObj, pos)
                        // The location is removed from storage, then reported to the listener,
                        // then dropped from the shared list.
                        LocationUtils.removeLocation(requireContext(), itemObj)
                        this@WeatherLocationFollowSheet.listener?.onLocationRemoved(itemObj)
                        this@WeatherLocationFollowSheet.locations.remove(itemObj)
                        // With 3 locations, removing one leaves 2 and the list just refreshes.
                        // Removing one from 2 leaves 1, which leaves edit mode (setEditMode also
                        // redraws) and then hides the Change button.
                        if (locations.size > 1) {
                            adapter?.notifyDataSetChanged()
                        } else {
                            setEditMode(false)
                        }
                        updateChangeButton()
                    }
                })
            }
        }
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            this.dismiss()
        }

        requireView().findViewById<TextView>(R.id.buttonChange).setOnClickListener {
            // The toggle works only while more than one location exists. Otherwise the call just
            // hides the button.
            if (updateChangeButton()) {
                val buttonText = requireView().findViewById<TextView>(R.id.buttonChange).text.toString()
                if (buttonText == getString(R.string.change)) {
                    setEditMode(true)
                } else {
                    setEditMode(false)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.buttonAdd).setOnClickListener {
            val addSheet = WeatherLocationAddSheet.newInstance()
            addSheet.setListener(object : LocationSelectListener {
                override fun onLocationSelected(itemObj: ItemWeatherLocation) {
                    // The list and the listener change only when LocationUtils.addLocation returns
                    // true. Otherwise nothing happens.
                    if (LocationUtils.addLocation(requireContext(), itemObj)) {
                        locations.add(itemObj)
                        // When the sheet opened with no saved locations there is no adapter yet,
                        // so the first successful add builds it.
                        if (adapter == null) setupRecyclerView() else adapter?.notifyDataSetChanged()
                        listener?.onLocationSelected(itemObj)
                        updateChangeButton()
                    }
                }

                override fun onLocationRemoved(location: ItemWeatherLocation) {
                    super.onLocationRemoved(location)

                }
            })
            showSheet(addSheet)
        }
    }

    private fun loadLocations() {
        // Rounds the Add button's corners using dimen_20.
        AppUtil.setRoundedCorners(requireContext(), requireView().findViewById<TextView>(R.id.buttonAdd), R.dimen.dimen_20)
        // A null or empty result leaves locations empty and the recycler view without an adapter.
        val data = LocationUtils.getSavedLocations(requireContext())
        // With no saved locations the adapter is built by the first add instead.
        if (!data.isNullOrEmpty()) {
            locations.addAll(data)
            setupRecyclerView()
        }
        // Saved locations are read without a network request, so the progress indicator is hidden
        // right away in every case.
        requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
            View.GONE
        updateChangeButton()
    }

    /**
     * Returns whether the Change button is now visible. For example, 1 location hides it and
     * returns false, while 2 show it and return true.
     */
    private fun updateChangeButton(): Boolean {
        if (locations.size > 1) {
            requireView().findViewById<TextView>(R.id.buttonChange).visibility = View.VISIBLE
            return true
        } else {
            requireView().findViewById<TextView>(R.id.buttonChange).visibility = View.GONE
        }
        return false
    }
}
