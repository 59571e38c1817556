/*
 * Shows province rows in a RecyclerView. Each row is inflated from a fixed layout and has a name
 * line and an info line. The info line fills a string resource with the four counts of an
 * ItemCovidProvince, each formatted with a Vietnamese-locale integer formatter. The adapter reads
 * the list it was given directly, so the item count and the bound rows follow that list's
 * contents.
 */
package vn.go.fenvibex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.go.fenvibex.R
import vn.go.fenvibex.model.ItemCovidProvince
import java.text.NumberFormat
import java.util.Locale

/** One row per province: its name and its case, treating, recovered and death totals. */
class CovidProvinceAdapter(private val context: Context, private val items: ArrayList<ItemCovidProvince>) :
    RecyclerView.Adapter<CovidProvinceAdapter.ViewHolder>() {

    /**
     * Integer formatting with vi-VN grouping. The formatter is built once and reused for every
     * bind.
     */
    private val format = NumberFormat.getIntegerInstance(Locale("vi", "VN"))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textName: TextView = view.findViewById(R.id.textName)
        val textInfo: TextView = view.findViewById(R.id.textInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_covid_province, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textName.text = item.name
        // The four counts are passed in the order cases, treating, recovered, deaths. The
        // covid_province_info placeholders are filled in that order.
        holder.textInfo.text = context.getString(
            R.string.covid_province_info, format.format(item.cases), format.format(item.treating),
            format.format(item.recovered), format.format(item.deaths)
        )
    }
}
