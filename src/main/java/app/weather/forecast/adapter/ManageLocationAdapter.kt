/*
 * Lists the followed locations with the row layout and binding of LocationAdapter.ViewHolder,
 * adding an edit mode. The editable flag decides both whether each row's remove button is visible
 * and whether a row tap reports a click. The remove button reports through onItemRemoved.
 */
package app.weather.forecast.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.go.fenvibex.model.ItemWeatherLocation

/** The followed locations; in edit mode each row shows a remove button instead of opening on tap. */
class ManageLocationAdapter(private val context: Context, private val items: ArrayList<ItemWeatherLocation>) :
    RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    interface ManageLocationListener {
        fun onItemClicked(itemObj: ItemWeatherLocation, pos: Int)
        /**
         * The empty default lets a listener handle only clicks.
         */
        fun onItemRemoved(itemObj: ItemWeatherLocation, pos: Int) {}
    }

    /**
     * setEditable does not rebind rows. Button visibility changes only on rows bound afterwards,
     * while the tap check in onBindViewHolder reads the flag at click time and applies at once.
     */
    private var editable = false
    private var listener: ManageLocationListener? = null

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setListener(listener: ManageLocationListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LocationAdapter.ViewHolder.create(context, parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: LocationAdapter.ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.buttonRemove.visibility = if (editable) View.VISIBLE else View.GONE
        holder.buttonRemove.setOnClickListener { listener?.onItemRemoved(item, holder.adapterPosition) }
        // Inside edit mode a row tap is ignored, so removal happens only through the button.
        holder.itemView.setOnClickListener { if (!editable) listener?.onItemClicked(item, holder.adapterPosition) }
    }
}
