/*
 * Binds a list of weather locations to rows through a nested ViewHolder whose create() inflates
 * the row and whose bind() fills the name, range text, temperature and icon. onCreateViewHolder
 * uses create(), onBindViewHolder calls bind() and then installs a tap handler that reports the
 * bound item and its current position to an optional listener.
 */
package app.weather.forecast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.weather.forecast.R
import vn.galnodex.longan.app.MyApplication
import vn.go.fenvibex.model.ItemWeatherLocation

/** Rows of locations with their current weather; a tap reports the row. */
class LocationAdapter(private val context: Context, private val items: ArrayList<ItemWeatherLocation>) :
    RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    interface LocationClickListener {
        fun onLocationClick(itemObj: ItemWeatherLocation, pos: Int)
    }

    /**
     * Null until setClickListener is called; taps before then do nothing.
     */
    private var clickListener: LocationClickListener? = null

    fun setClickListener(listener: LocationClickListener?) {
        clickListener = listener
    }

    /** A location row (item_weather_location); ManageLocationAdapter uses it too. */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Public so a sharing adapter can show or hide it; this adapter never touches it.
         */
        val buttonRemove: ImageView = view.findViewById(R.id.buttonRemove)
        private val imageIcon: ImageView = view.findViewById(R.id.imageIcon)
        private val textName: TextView = view.findViewById(R.id.textName)
        private val textDescription: TextView = view.findViewById(R.id.textDescription)
        private val textTemperature: TextView = view.findViewById(R.id.textTemperature)

        fun bind(item: ItemWeatherLocation) {
            val context = itemView.context
            textName.text = item.name
            // The format string receives the description, the low and the high, in that order.
            textDescription.text = context.getString(R.string.weather_location_range, item.description, item.low, item.high)
            textTemperature.text = context.getString(R.string.weather_temperature, item.temperature)
            MyApplication.getInstance().loadImage(context, imageIcon, item.icon)
        }

        companion object {
            /**
             * Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
             */
            fun create(context: Context, parent: ViewGroup) =
                ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_weather_location, parent, false))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder.create(context, parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // The item is captured at bind time, but the position is read when the tap happens. After
        // insertions or removals it is then the row's current index, or RecyclerView.NO_POSITION
        // if the row is no longer bound.
        holder.itemView.setOnClickListener { clickListener?.onLocationClick(item, holder.adapterPosition) }
    }
}
