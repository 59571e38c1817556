/*
 * Shows a bottom sheet that fetches weather locations through LocationRepository, lists them in
 * one column and passes the tapped one to a LocationSelectListener. onViewCreated starts the load
 * and wires the controls. The repository callback fills two lists: loadedLocations holds the full
 * result, and shownLocations is the filtered view the adapter draws. Typing in the search box
 * rebuilds shownLocations from loadedLocations, and tapping the notice text after an error loads
 * again. The session the repository hands back is kept so onDetach can release it, and setListener
 * must be called beforehand for a tap to reach anyone.
 */
package app.weather.location.sheet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.weather.forecast.R
import app.weather.forecast.adapter.LocationAdapter
import app.weather.forecast.data.LocationRepository
import app.weather.forecast.data.LocationSession
import app.weather.forecast.listener.LocationSelectListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.galnodex.longan.activity.BaseActivity
import vn.galnodex.longan.app.MyApplication

class WeatherLocationAddSheet : BottomSheetDialogFragment() {

    /**
     * Captured when the dialog is shown and stays null until then.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Set from onSessionReady and released in onDetach, so the session does not outlive the
     * fragment's attachment.
     */
    private var weatherLoader: LocationSession? = null
    private var adapter: LocationAdapter? = null
    /**
     * Rows the adapter renders. After a search it holds a subset of loadedLocations, and the
     * adapter holds this same instance.
     */
    private var shownLocations = ArrayList<ItemWeatherLocation>()
    /**
     * Every item from each successful load. Loads append to it and never clear it.
     */
    private var loadedLocations = ArrayList<ItemWeatherLocation>()
    /**
     * Blocks overlapping loads. It becomes true only once the repository reports a session, and it
     * is cleared when results arrive or the network check fails.
     */
    private var isLoading = false
    private var listener: LocationSelectListener? = null
    private var type: String? = null

    companion object {
        /**
         * The type goes into the arguments Bundle under "TYPE", so it survives fragment recreation
         * and onCreate reads it back.
         */
        fun newInstance(type: String? = null): WeatherLocationAddSheet {
            return WeatherLocationAddSheet().apply {
                arguments = Bundle().apply {
                    putString("TYPE", type)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString("TYPE") // get bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_weather_location_add, container, false)
    }

    override fun onDetach() {
        weatherLoader?.release()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the sheet fully when it is shown
        dialog?.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as com.google.android.material.bottomsheet.BottomSheetDialog
            // If the dialog has no standard bottom-sheet container, the sheet keeps its default
            // behaviour.
            val sheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener

            bottomSheetBehavior = BottomSheetBehavior.from(sheet)
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            // skipCollapsed makes a downward drag hide the sheet instead of stopping at a peek
            // height.
            bottomSheetBehavior?.skipCollapsed = true
            bottomSheetBehavior?.isDraggable = true
        }

        // retry() is the same entry point the notice text's tap handler uses.
        retry()
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setListener(listener: LocationSelectListener?) {
        this.listener = listener
    }

    private fun retry() {
        loadLocations()
    }

    /**
     * A null message changes nothing, so the progress indicator stays in whatever state it had.
     */
    private fun showError(message: String?) {
        if (message == null) {
            return
        }

        // This is posted to the UI thread because repository callbacks call it. requireView throws
        // once the view is gone, and that exception is caught and printed here.
        activity?.runOnUiThread {
            try {
                val textNotify = requireView().findViewById<TextView>(R.id.textNotify)
                textNotify.text = message
                textNotify.visibility = View.VISIBLE

                // Hide progress bar
                val progressBar =
                    requireView().findViewById<LoadingIndicatorView>(R.id.progressBar)
                progressBar.visibility = View.GONE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadLocations() {
        // Returns without starting anything while a request is in flight or after the fragment has
        // detached.
        if (isLoading || isDetached) return

        // The network check runs before any request, and failing it shows the network error
        // message.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            isLoading = false
            return showError(activity?.getString(R.string.msg_network_error))
        }

        LocationRepository.fetchLocations(
            requireContext(),
            null,
            object : LocationRepository.LocationLoadCallback {

                override fun onSessionReady(loader: LocationSession?) {
                    weatherLoader = loader
                    isLoading = true
                }

                override fun onLocationsLoaded(
                    success: Boolean,
                    message: String?,
                    total: Int?,
                    items: ArrayList<ItemWeatherLocation>?
                ) {
                    // Results that arrive after the fragment has left its activity are dropped,
                    // because requireActivity and requireView below need it attached.
                    if (!isAdded) return

                    isLoading = false

                    if (!success) {
                        showError(message)
                        return
                    }

                    // A successful but empty or null result is shown as an error with the
                    // empty-data message.
                    if (items == null || items.isEmpty()) {
                        showError(requireActivity().getString(R.string.msg_empty_data))
                        return
                    }

                    // Both lists grow by the new items, and neither is cleared first.
                    shownLocations.addAll(items)
                    loadedLocations.addAll(items)

                    try {
                        setupAdapter()
                        activity?.runOnUiThread {
                            try {
                                requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                                    View.GONE
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * The sheet closes before the listener hears about the selection.
     */
    private fun selectLocation(location: ItemWeatherLocation) {
        dismiss()
        listener?.onLocationSelected(location)
    }

    private fun setupAdapter() {
        // On a repeat load the adapter already wraps shownLocations, so only a refresh is needed.
        if (adapter != null) {
            activity?.runOnUiThread {
                adapter?.notifyDataSetChanged()
            }
            return
        }
        // A one-span GridLayoutManager gives a plain single-column list.
        val manager = GridLayoutManager(requireContext(), 1)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The adapter is built and attached on the UI thread, even when this method runs from the
        // repository callback.
        requireActivity().runOnUiThread {
            // The adapter is given shownLocations itself, not a copy, so filtering that list changes
            // what it draws.
            adapter = LocationAdapter(requireContext(), shownLocations).apply {
                recyclerView.layoutManager = manager
                recyclerView.adapter = this
                recyclerView.scheduleLayoutAnimation()
                // A tap on a row goes to selectLocation, which dismisses the sheet and reports the
                // location.
                setClickListener(object : LocationAdapter.LocationClickListener {
                    override fun onLocationClick(itemObj: ItemWeatherLocation, pos: Int) {
                        selectLocation(itemObj)
                    }
                })
            }
        }
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener {
            dismiss()
        }
        // Tapping the error notice hides it, shows the progress indicator again and reloads.
        requireView().findViewById<TextView>(R.id.textNotify).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textNotify).visibility = View.GONE
            requireView().findViewById<LoadingIndicatorView>(R.id.progressBar).visibility =
                View.VISIBLE
            retry()
        }
        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not used
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing before the first successful load does nothing, since there is no adapter
                // yet.
                if (adapter == null) return

                // The field's own text is read, trimmed, rather than the s argument, so a query
                // that is only spaces counts as empty.
                val searchText = requireView().findViewById<EditText>(R.id.editSearch).text.toString().trim()

                // Filtering always rebuilds shownLocations from the full loadedLocations list, so
                // clearing the query restores every row. For example, typing "ha" keeps only names
                // containing "ha" in any case; locations with a null name never match.
                if (searchText.isEmpty()) {
                    // If search is empty, show all locations
                    shownLocations.clear()
                    shownLocations.addAll(loadedLocations)
                } else {
                    // Filter locations based on search text
                    shownLocations.clear()
                    loadedLocations.forEach { location ->
                        if (location.name?.contains(searchText, ignoreCase = true) == true) {
                            shownLocations.add(location)
                        }
                    }
                }

                // Notify adapter of data change
                adapter?.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {
                // Not used
            }
        })

        // Handle keyboard actions
        requireView().findViewById<EditText>(R.id.editSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                actionId == EditorInfo.IME_ACTION_GO) {

                // Hide keyboard
                (activity as? BaseActivity)?.hideKeyboard(requireView().findViewById<EditText>(R.id.editSearch)
                )
                true
            } else {
                false
            }
        }
    }
}
