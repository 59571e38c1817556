/*
 * Shows one car brand's model versions in a list. The brand (ItemCar) and an optional preselected
 * version (ItemCarDetail) travel as parcelable arguments. onViewCreated finds the preselected
 * version's row by code and type and hands that position to DetailAdapter. The adapter highlights
 * that row and loads each row's image through MyApplication.
 */
package app.car.brand

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.car.main.R
import vn.galnodex.longan.app.MyApplication
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCarDetail

/** One brand's page: its model versions with prices; a preselected version is highlighted and scrolled to. */
class CarDetailFragment : Fragment() {

    companion object {
        /**
         * Same page with no version preselected, so no row is highlighted.
         */
        fun create(car: ItemCar): CarDetailFragment = createSelected(car, null)

        /**
         * detail may be null, and a null parcelable is stored as is. onViewCreated then finds no
         * selected row.
         */
        fun createSelected(car: ItemCar, detail: ItemCarDetail?): CarDetailFragment {
            val args = Bundle()
            args.putParcelable("data", car)
            args.putParcelable("data_child", detail)
            val fragment = CarDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_car_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a brand without details give an empty list rather than a crash.
        val details = arguments?.getParcelable<ItemCar>("data")?.details ?: arrayListOf()
        val selected = arguments?.getParcelable<ItemCarDetail>("data_child")
        // A version counts as selected only when both code and type match. With no selection or no
        // match this is -1, and -1 equals no adapter position, so no row is highlighted.
        val selectedPosition = details.indexOfFirst { selected != null && it.code == selected.code && it.type == selected.type }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = DetailAdapter(details, selectedPosition)
        // Row 0 is already at the top, and -1 means nothing is selected, so only a later row needs
        // scrolling.
        if (selectedPosition > 0) recyclerView.scrollToPosition(selectedPosition)
    }

    /**
     * selectedPosition is fixed for the adapter's life, so the highlight does not follow taps.
     */
    private class DetailAdapter(private val items: List<ItemCarDetail>, private val selectedPosition: Int) :
        RecyclerView.Adapter<DetailAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageCar: ImageView = view.findViewById(R.id.imageCar)
            val textName: TextView = view.findViewById(R.id.textName)
            val textInfo: TextView = view.findViewById(R.id.textInfo)
            val textPrice: TextView = view.findViewById(R.id.textPrice)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_car_detail, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            val context = holder.itemView.context
            // The row title joins the model name and its version with a space.
            holder.textName.text = "${item.name} ${item.version}"
            holder.textInfo.text = context.getString(R.string.car_detail_info, item.type, item.seats, item.fuel, item.origin)
            holder.textPrice.text = item.priceText
            // Both branches set the background, because recycled holders would otherwise keep the
            // highlight of a row they showed before.
            holder.itemView.setBackgroundColor(if (position == selectedPosition) Color.parseColor("#FFF8E1") else Color.TRANSPARENT)
            MyApplication.getInstance().loadImage(context, holder.imageCar, item.image)
        }
    }
}
