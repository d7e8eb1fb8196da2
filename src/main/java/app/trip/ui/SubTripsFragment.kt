/*
 * Lists the sub-trips handed to it in its arguments through a TripHistoryAdapter, and switches to
 * a no-data image when there are none. Tapping a trip opens its detail screen.
 */
package app.trip.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.driver.callbacks.BaseAppFragment
import app.ui.adapter.TripHistoryAdapter
import app.ui.adapter.TripHistoryAdapter.TripHistoryListener
import com.app.pickapp.driver.R
import com.app.pickapp.driver.TripHistoryDetailActivity
import com.app.pickapp.driver.models.TripHistoryModel
import kotlinx.android.synthetic.main.fragment_menu_trip_history_for_multidispatch.view.*

class SubTripsFragment : BaseAppFragment(), TripHistoryListener {
    // Items come only from the "subTrips" argument. Nothing is fetched here.
    private val trips:ArrayList<TripHistoryModel> = ArrayList<TripHistoryModel>()
    // The adapter wraps the trips list itself, so onViewCreated refills that list in place and
    // notifies the adapter instead of building a new one.
    private var adapter = TripHistoryAdapter(trips, this)
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to parent, since the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_menu_trip_history_for_multidispatch, parent, false)
    } 

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is attached before the list is filled, and the notify call after the fill
        // redraws it.
        requireView().rvTripHistory.adapter = adapter
        // With no arguments or no "subTrips" key, the list stays empty and the no-data image is
        // shown.
        if(arguments!=null && requireArguments().containsKey("subTrips")){
            // Unchecked cast. The argument must be a serialized ArrayList<TripHistoryModel>, or
            // this throws.
            trips.clear()
            trips.addAll(requireArguments().getSerializable("subTrips") as ArrayList<TripHistoryModel>)
            adapter.notifyDataSetChanged()
        }
        // Runs after the fill, so the choice reflects the trips actually received. An empty
        // serialized list also lands on the no-data image.
        if (trips.isEmpty()) {
            requireView().imgNoDataFound.visibility=View.VISIBLE
            requireView().detailView.visibility=View.GONE
        } else {
            requireView(). imgNoDataFound.visibility=View.GONE
            requireView().detailView.visibility=View.VISIBLE
        }
    }

    // Opens the detail screen, passing only the trip id under "KEY_ID".
    override fun onTripHistoryClicked(tripHistoryModel: TripHistoryModel) {
        startActivity(
            Intent(
                requireContext(),
                TripHistoryDetailActivity::class.java
            ).putExtra("KEY_ID", tripHistoryModel.id)
        )
    }
}
