/*
 * Binds trip requests into raw_item_upcoming_trip_new rows with trip code, addresses, estimated
 * distance, time and price, rating, completed count, car picture and a small map. Most visual
 * choices depend on the nTripType string: the completed-count label, the sub-delivery count, the
 * business and advance-payment block, the order accept time, and the accept button and background
 * colors. Each holder wires three click listeners when it is created, for the row, btnAccept and
 * btnReject. Each one reports the trip at the current layoutPosition to TripRequestListener. The
 * row's map view is started during binding and receives a TripRouteMap for that trip as its
 * callback.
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
import com.app.pickapp.driver.models.TripRequestModel
import com.bumptech.glide.Glide
import com.google.android.gms.maps.MapsInitializer
import kotlinx.android.synthetic.main.raw_item_upcoming_trip_new.view.*
import java.util.ArrayList

class TripRequestAdapter(listOfTrips: ArrayList<TripRequestModel>,tripItemClickListener: TripRequestListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listener:TripRequestListener=tripItemClickListener
    private  val trips=listOfTrips
    override fun getItemCount() = trips.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var item=holder as TripRequestViewHolder
        // Maps are initialized with the application context before the row's map view is started
        // further down.
        MapsInitializer.initialize(item.itemView.context.applicationContext)

        val data=item.itemView

        val tripModel=trips[position]
        data.txtTripOrderId.text = "#${tripModel.vTripCode}"
        data.txtSource.text=tripModel.vSourceAddress
        data.txtDestinationAddress.text=tripModel.vDestinationAddress

        // Distance goes through CurrencyFormatter.formatDistance before " km" is added, while the
        // estimated time is shown as raw text followed by " min".
        data.txtTripDistance.text=CurrencyFormatter.formatDistance(tripModel.dEstimateDistance)+" km"
        data.txtTripTime.text=tripModel.nEstimateTime+" min"
        data.txtRatings.text=tripModel.dAvgRating
        data.txtEstimatedPrice.text=CurrencyFormatter.formatAmount(tripModel.dEstimateAmount.toDouble(),tripModel.vSymbol,tripModel.dConversionRate)

        // Types "1", "2" and "4" use the completed_rides label. Every other type, "3" included,
        // uses completed_deliveries.
        if(tripModel.nTripType== "1" || tripModel.nTripType== "2" || tripModel.nTripType== "4")
            data.txtCompletedDeliveries.text = data.context.getString(R.string.completed_rides)
        else
           data.txtCompletedDeliveries.text = data.context.getString(R.string.completed_deliveries)

        data.txtCompletedDeliveriesNumber.text=tripModel.nCompletedCount

        // Both buttons are hidden when trip status is "0" and request status is "1". INVISIBLE
        // keeps their space, so the row layout does not shift.
        if(tripModel.nTripStatus=="0" && tripModel.nRequestStatus=="1")
        {
            data.btnAccept.visibility= View.INVISIBLE
            data.btnReject.visibility= View.INVISIBLE
        } else {
            data.btnAccept.visibility= View.VISIBLE
            data.btnReject.visibility= View.VISIBLE
        }

        // For types "9", "10" and "11" the count shown is the size of subTrips, so a request with
        // three sub trips shows 3.
        if(tripModel.nTripType == "9" || tripModel.nTripType == "10" || tripModel.nTripType == "11"){
            data.viewSubDeliveryCount.visibility= View.VISIBLE
            data.txtSubDeliveries.text = tripModel.subTrips.size.toString()
        }else{
            data.viewSubDeliveryCount.visibility= View.GONE
        }

        // The condition holds for any type outside "5" to "11", and then all three
        // business-related views are hidden. Types inside that range fill them below.
        if(tripModel.nTripType != "5" && tripModel.nTripType != "6" && tripModel.nTripType != "7" && tripModel.nTripType != "8" && tripModel.nTripType != "9" && tripModel.nTripType != "10" && tripModel.nTripType != "11") {
            data.advanceAmountView.visibility = View.GONE
            data.llBusinessView.visibility = View.GONE
            data.orderAcceptTimeView.visibility = View.GONE
        }else{
            data.llBusinessView.visibility = View.VISIBLE
            // The advance is formatted with an empty symbol because vSymbol goes into its own view
            // beside it. dAdvanceAmount must also parse as a number here.
            data.txtAdvancePayment.text=CurrencyFormatter.formatAdvance(tripModel.dAdvanceAmount.toDouble(),"",tripModel.dConversionRate)
            data.txtCurrencySymbol.text=tripModel.vSymbol
            data.txtBusinessName.text=tripModel.vBusinessName
            // Only types "8" and "11" show the order accept time, cut down to HH:mm.
            if(tripModel.nTripType != "8" && tripModel.nTripType != "11") {
                data.orderAcceptTimeView.visibility = View.GONE
            }else {
                data.orderAcceptTimeView.visibility = View.VISIBLE
                data.txtOrderAcceptTime.text=DateFormatter.formatDate(tripModel.dOrderAcceptedDataTime, "yyyy-MM-dd HH:mm:ss","HH:mm");
            }
            data.advanceAmountView.visibility = View.VISIBLE
            // Type "7" keeps the advance amount but hides the business block again, after it was
            // made VISIBLE above.
            if(tripModel.nTripType == "7") {
                data.llBusinessView.visibility = View.GONE
            }


        }

        Glide.with(data.context).load(tripModel.vCarImagePath).placeholder(R.drawable.ic_transport_type_req).into(
            data.imgCabType
        )
        data.txtCabType.text=tripModel.vCarName

        // btnAccept's text color and the row background are set as a pair. They are green for "1"
        // to "4" and for any unmatched type, blue for "5" to "7", yellow for "8" and red for "9"
        // to "11".
        if(tripModel.nTripType== "1" || tripModel.nTripType== "2" || tripModel.nTripType== "3" ||tripModel.nTripType== "4"){
            data.btnAccept.setTextColor(ContextCompat.getColor(data.context, R.color.malachite))
            data.tripRequestBox.setBackgroundColor(ContextCompat.getColor(data.context,
                                R.color.trip_bg_green))
        }else if( tripModel.nTripType == "5" ||tripModel.nTripType== "6" || tripModel.nTripType== "7"){
            data.btnAccept.setTextColor(ContextCompat.getColor(data.context, R.color.navigate_text_color_blue))
            data.tripRequestBox.setBackgroundColor(ContextCompat.getColor(data.context,
                                R.color.trip_bg_blue))
        }else if(tripModel.nTripType== "8"){
            data.btnAccept.setTextColor(ContextCompat.getColor(data.context, R.color.maximum_yellow))
            data.tripRequestBox.setBackgroundColor(ContextCompat.getColor(data.context,
                                R.color.trip_bg_yellow))
        }else if(tripModel.nTripType== "9" || tripModel.nTripType== "10" ||tripModel.nTripType== "11"){
            data.btnAccept.setTextColor(ContextCompat.getColor(data.context, R.color.slide_btn_red))
            data.tripRequestBox.setBackgroundColor(ContextCompat.getColor(data.context,
                                R.color.trip_bg_red))
        }else{
            data.btnAccept.setTextColor(ContextCompat.getColor(data.context, R.color.malachite))
            data.tripRequestBox.setBackgroundColor(ContextCompat.getColor(data.context,
                                R.color.trip_bg_green))
        }

        // The item's map view needs its lifecycle started before the map is requested
        try {
            data.mapViewForList.onCreate(null)
            data.mapViewForList.onResume()
            // A new TripRouteMap holding the trip now shown is created on every bind and handed to
            // getMapAsync.
            data.mapViewForList.getMapAsync(TripRouteMap(tripModel))

        }catch (e:Exception){
            // Any exception from the map calls is printed and swallowed, so the fields already set
            // in this bind stay as they are.
            e.printStackTrace()
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.raw_item_upcoming_trip_new, null)
        return TripRequestViewHolder(view)
    }

    /**
     * Listeners are attached once per holder rather than on every bind, and they look up the trip
     * by position only when tapped.
     */
    inner class TripRequestViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {

                    val indexPos=layoutPosition
                    // layoutPosition is -1, RecyclerView's NO_POSITION, while the row has no place
                    // in the layout, and such taps are ignored.
                    if (trips.isNotEmpty() && indexPos!=-1) {

                        listener.onTripRequestClicked(trips[indexPos])
                    }
                }
            })

            // The buttons have their own listeners, so a tap on them goes to onAcceptClicked or
            // onRejectClicked instead of the row listener.
            itemView.btnAccept.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val indexPos=layoutPosition
                    if (trips.isNotEmpty() && indexPos!=-1) {

                        listener.onAcceptClicked(trips[indexPos])
                    }
                }

            })

            itemView.btnReject.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val indexPos=layoutPosition
                    if (trips.isNotEmpty() && indexPos!=-1) {

                        listener.onRejectClicked(trips[indexPos])
                    }
                }

            })
        }
    }
    /**
     * Three callbacks, one for each tappable target in a row, and each receives the
     * TripRequestModel at that row's position.
     */
    interface TripRequestListener{
        fun onTripRequestClicked(item:TripRequestModel)
        fun onAcceptClicked(item:TripRequestModel)
        fun onRejectClicked(item:TripRequestModel)

    }
}
