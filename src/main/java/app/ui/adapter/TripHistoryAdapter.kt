/*
 * Binds a list of trip history records into raw_item_history_trip rows, showing the rider photo,
 * rider name, trip time, trip code, addresses and car type, then a status section chosen by
 * nTripStatus. The adapter keeps the caller's list and listener as given. Each view holder sets
 * its click listener once, when it is created, and a tap passes the trip at the row's current
 * layoutPosition to TripHistoryListener. Fare, distance and time are filled only for status "2".
 * Amounts there go through CurrencyFormatter, and distances go through the private
 * convertToDecimal extension.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.DateFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.TripHistoryModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.raw_item_history_trip.view.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

class TripHistoryAdapter(listOfTrips: ArrayList<TripHistoryModel>,tripItemClickListener: TripHistoryListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listener:TripHistoryListener=tripItemClickListener
    private  val trips=listOfTrips
    override fun getItemCount()= trips.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds TripHistoryViewHolder.
        var item=holder as TripHistoryViewHolder

        val data=item.itemView

        val tripModel=trips[position]

        // Glide shows ic_dummy_user while the image loads and crops the loaded picture to a
        // circle.
        Glide.with(data).load(tripModel.vRiderImage).placeholder(R.drawable.ic_dummy_user)
            .apply(RequestOptions().transform(CircleCrop()))
            .into(data.imgHistoryRider)

        // Visibility is set in both branches because a recycled row would otherwise keep the state
        // left by the trip it showed before.
        if (tripModel.vRiderName.isEmpty()){
            data.txtHistoryRiderName.visibility=View.GONE
        }else {
            data.txtHistoryRiderName.visibility=View.VISIBLE
            data.txtHistoryRiderName.text=tripModel.vRiderName
        }
        // The stored yyyy-MM-dd HH:mm:ss time is parsed and shown as weekday, month, day and a
        // 12-hour time with AM or PM.
        data.txtHistoryRideTimeDate.text=DateFormatter.formatDate(tripModel.dTripDateTime, "yyyy-MM-dd HH:mm:ss","E, MMM dd, hh:mm a");
        data.txtHistoryTripId.text="#${tripModel.vTripCode}"

        data.txtHistorySource.text=tripModel.vSourceAddress
        data.txtHistoryDestination.text=tripModel.vDestinationAddress

        data.txtHistoryTripCabType.text="${data.context.getString(R.string.carType)}: ${tripModel.vCabTypeName}"

        // The label is hidden first and shown again only in the status "3" branch, so a recycled
        // row never keeps an old cancel label.
        data.txtTripCanceledBy.visibility=View.GONE

        // A status outside "0" to "3" matches no branch, so the status text, its color and
        // fareDetailView stay as the recycled row left them.
        when (tripModel.nTripStatus) {
            "2" -> {
                data.txtTripStatus.text=data.context.getString(R.string.completedTripHistory)
                data.txtTripStatus.setTextColor(ContextCompat.getColor(data.context, R.color.trip_history_status_yellow))
                data.fareDetailView.visibility=View.VISIBLE

                if (!tripModel.dConversionRate.isEmpty() && !tripModel.dTripAmount.isEmpty()) {
                    data.txtTripDetailTotalFare.text=CurrencyFormatter.formatAmount(tripModel.dTripAmount.toDouble(),tripModel.vSymbol,tripModel.dConversionRate)
                }else{
                    data.txtTripDetailTotalFare.text=CurrencyFormatter.formatAmount(0.00,tripModel.vSymbol,"1")
                }

                // An empty distance is formatted as "0", so the row reads 0.00 km.
                if (tripModel.dTotalDistance.isEmpty())
                    data.txtTripDetailTotalDistance.text="${"0".convertToDecimal()} km"
                else
                    data.txtTripDetailTotalDistance.text="${tripModel.dTotalDistance.convertToDecimal()} km"

                data.txtTripDetailTotalTime.text="${tripModel.nActualTime} min"

            }
            "3" -> {
                data.txtTripStatus.text=data.context.getString(R.string.canceledTripHistory)
                data.txtTripStatus.setTextColor(ContextCompat.getColor(data.context, R.color.red))
                data.txtTripCanceledBy.visibility=View.VISIBLE

                // nCancelBy "2" picks canceled_by_you and "1" picks canceled_by_rider. Any other
                // value sets an empty text on a label that is still visible.
                data.txtTripCanceledBy.text= when {
                    tripModel.nCancelBy == "2" -> data.context.getString(R.string.canceled_by_you)
                    tripModel.nCancelBy == "1" -> data.context.getString(R.string.canceled_by_rider)
                    else -> {
                        ""
                    }
                }

                data.fareDetailView.visibility= View.GONE
            }
            "0" -> {
                data.txtTripStatus.text=data.context.getString(R.string.pending)
                data.txtTripStatus.setTextColor(ContextCompat.getColor(data.context, R.color.colorPrimary))
                data.fareDetailView.visibility= View.GONE
            }
            "1" -> {
                data.txtTripStatus.text=data.context.getString(R.string.ongoing)
                data.txtTripStatus.setTextColor(ContextCompat.getColor(data.context, R.color.colorPrimary))
                data.fareDetailView.visibility= View.GONE
            }
        }


    }

    // Formats a number string with two decimals; on failure the input is returned unchanged
    private fun String.convertToDecimal(): String {
        return try {
            val symbols = DecimalFormatSymbols(Locale.ENGLISH)
            DecimalFormat("0.00", symbols).format(this.toDouble())
        } catch (e: Exception) {
            println("convertToDecimal : $e ")
            this
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.raw_item_history_trip, null)
        return TripHistoryViewHolder(view)
    }

    inner class TripHistoryViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        init {

            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // layoutPosition is read at tap time, so the click maps to the row's present
                    // place in the list, not the place it had when it was bound.
                    if (trips.isNotEmpty()) {
                        val indexPos=layoutPosition
                        listener.onTripHistoryClicked(trips[indexPos])
                    }
                }

            })
        }
    }
    /**
     * Callback supplied by the adapter's creator. It receives the TripHistoryModel of the tapped
     * row.
     */
    interface TripHistoryListener{
        fun onTripHistoryClicked(item:TripHistoryModel)
    }
}
