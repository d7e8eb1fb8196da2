/*
 * Shows address-search predictions in a RecyclerView and reports taps through
 * LocationSelectionListener. The final row is reserved: onBindViewHolder draws it as a
 * select-on-map entry with a pin icon, and the holder's click handler sends
 * onCurrentLocationSelected for it. Every other row shows its prediction split into a title and an
 * address, and a tap sends that prediction. Both methods test against listOfLocation.lastIndex, so
 * the drawn row and the reported action stay in step.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import kotlinx.android.synthetic.main.raw_item_searched_location.view.*
import java.util.ArrayList

class LocationSearchAdapter(private val listOfLocation: ArrayList<AddressSearchResponseModel_FlightMap.Predictions>,
                            private val locationSelectionListener: LocationSelectionListener) : RecyclerView.Adapter<LocationSearchAdapter.LocationViewHolder>() {

    override fun getItemCount(): Int = listOfLocation.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return LocationViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.apply {
            // The last entry's own data is never displayed, and its address line is hidden,
            // because a recycled holder may have shown one before.
            if (position == listOfLocation.lastIndex) {
                itemView.tvLocationTitle.text = holder.itemView.context.getString(R.string.selectLocationOnMap)
                itemView.tvLocationAddress.visibility = View.GONE
                itemView.imgHome.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_setlocation_pin))
            } else {
                // The title is the text before the first comma; for "Main St, Springfield, IL" it
                // is "Main St".
                itemView.tvLocationTitle.text =
                    listOfLocation[position].description.split(",")[0]
                itemView.tvLocationAddress.visibility = View.VISIBLE
                // A description without a comma shows no address.
                if (listOfLocation[position].description.split(",").size>1) {
                    // Splitting with a limit of 2 keeps the later commas, so the example's address
                    // becomes "Springfield, IL" after trim.
                    itemView.tvLocationAddress.text =
                        listOfLocation[position].description.split(",".toRegex(), 2)[1].trim()
                } else {
                    itemView.tvLocationAddress.text = ""
                }

                // A prediction that carries an addressModel gets the history icon; others get the
                // plain location icon.
                if(listOfLocation[position].addressModel != null){
                    itemView.imgHome.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_history))
                }else{
                    itemView.imgHome.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_location))
                }
            }
        }
    }

    inner class LocationViewHolder(inflater: LayoutInflater,parent:ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.raw_item_searched_location,parent,false)) {

        init {
            itemView.setOnClickListener {
                // layoutPosition is read at tap time, so a reused holder reports the row it shows
                // now.
                if (layoutPosition == listOfLocation.lastIndex) {
                    locationSelectionListener.onCurrentLocationSelected()

                } else {
                    locationSelectionListener.onLocationSelected(location = listOfLocation[layoutPosition])
                }
            }
        }
    }

    interface LocationSelectionListener {
        fun onLocationSelected(location: AddressSearchResponseModel_FlightMap.Predictions)
        fun onCurrentLocationSelected()
    }
}
