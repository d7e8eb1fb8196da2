/*
 * Shows trip history in a RecyclerView with three trip-type tabs and pull-to-refresh. Tab clicks,
 * refresh and scrolling to the last row all call DispatchViewModel.loadTripHistory with the
 * current offset and filter. Results arrive through tripHistoryLiveData, whose observer fills the
 * shared trips list and drives the refresh spinner and empty-state views through showErrorState.
 * Tapping a row opens SubTripsFragment for trip types 9 to 11, and TripHistoryDetailActivity
 * otherwise. Paging state lives in fields, so the tab and refresh handlers reset the offsets
 * before loading.
 */
package app.trip.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.driver.callbacks.BaseAppFragment
import app.network.api.ResponseStatus
import app.ui.adapter.TripHistoryAdapter
import app.ui.feedback.FragmentNavigator
import app.viewmodel.DispatchViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.TripHistoryDetailActivity
import com.app.pickapp.driver.models.TripHistoryModel
import com.google.gson.Gson

class TripHistoryFragment() : BaseAppFragment(), TripHistoryAdapter.TripHistoryListener {

    val logTag = "MenuTripHistoryWithPagi"

    /**
     * Scoped to this fragment, so the ViewModel and its LiveData outlive view recreation.
     */
    val viewModel: DispatchViewModel by lazy {
        ViewModelProvider(this).get(DispatchViewModel::class.java)
    }
    val trips = ArrayList<TripHistoryModel>()
    /**
     * The adapter holds this same list, so every change to trips must be followed by a notify
     * call.
     */
    var tripAdapter = TripHistoryAdapter(trips, this)

    var currentOffset = 0
    var hasMorePages = false
    var lastLoadedOffset = 0
    /**
     * Set to 1, 2 or 3 by the Normal, Forward Dispatch and Multi Dispatch tab handlers.
     */
    var tripTypeFilter = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu_trip_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvTripHistory).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvTripHistory).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager: LinearLayoutManager =
                    requireView().findViewById<RecyclerView>(R.id.rvTripHistory).layoutManager as LinearLayoutManager

                // Returns -1 when no row is fully visible. With an empty trips list, trips.size -
                // 1 is also -1, so the check below still passes.
                val lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()

                Log.d(logTag, "onScrolled: $lastItemPosition")

                // Load the next page once the last item is fully visible
                if (lastItemPosition == (trips.size - 1)) {
                    // lastLoadedOffset is updated before the request, so repeated onScrolled calls
                    // at the same offset send at most one load.
                    if (hasMorePages && lastLoadedOffset != currentOffset) {
                        lastLoadedOffset = currentOffset
                        viewModel.loadTripHistory(currentOffset, tripTypeFilter)
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvTripHistory).adapter = tripAdapter

        // Prevents a second observer from being attached if one is still active when the view is
        // created again.
        if (!viewModel.tripHistoryLiveData.hasActiveObservers()) {
            viewModel.tripHistoryLiveData.observe(viewLifecycleOwner, Observer {
                when (it?.status) {
                    ResponseStatus.LOADING -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTripHistory).isRefreshing = true
                    }

                    ResponseStatus.SUCCESS -> {
                        // Offset 0 marks a first page, so its results replace the list instead of
                        // being appended.
                        if (currentOffset == 0) {
                            trips.clear()
                        }

                        // TripHistoryListType supplies the generic list type Gson needs to parse
                        // the response data.
                        trips.addAll(Gson().fromJson(it.data, TripHistoryListType().type))

                        tripAdapter.notifyDataSetChanged()

                        // Runs DelayedTripsUpdate with this fragment and response 200 ms later on
                        // the main thread.
                        Handler(Looper.getMainLooper()).postDelayed(
                            DelayedTripsUpdate(
                                this,
                                it
                            ), 200)

                        // getString needs an attached context. showErrorState stops the spinner
                        // and shows the no-data placeholder only when trips is still empty;
                        // otherwise the list stays visible.
                        if (activity != null) {
                            val msg = getString(R.string.noData)
                            showErrorState(this, msg)
                        }
                    }

                    ResponseStatus.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTripHistory).isRefreshing = false
                        showErrorState(this, msg = it.message)
                    }

                    ResponseStatus.NO_INTERNET -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTripHistory).isRefreshing = false
                        val msg = getString(R.string.no_internet)
                        showErrorState(this, msg = msg)
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        // A session-expired response skips the spinner and empty-state handling
                        // and logs out.
                        dismissProgressDialog()
                        logout()
                    }

                    else -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTripHistory).isRefreshing = false
                        showErrorState(this, "INTERNAL_SERVER_ERROR")
                    }
                }
            })
        }

        // Each tab resets paging, switches the selected tab and clears the visible rows before
        // loading, so rows from the previous filter never mix with the new results.
        requireView().findViewById<TextView>(R.id.tabNormal).setOnClickListener {
            tripTypeFilter = 1
            currentOffset = 0
            lastLoadedOffset = 0
            requireView().findViewById<TextView>(R.id.tabForwardDispatch).isSelected = false
            requireView().findViewById<TextView>(R.id.tabMultiDispatch).isSelected = false
            requireView().findViewById<TextView>(R.id.tabNormal).isSelected = true
            trips.clear()
            tripAdapter.notifyDataSetChanged()
            viewModel.loadTripHistory(currentOffset, tripTypeFilter)
        }

        requireView().findViewById<TextView>(R.id.tabForwardDispatch).setOnClickListener {
            tripTypeFilter = 2
            currentOffset = 0
            lastLoadedOffset = 0
            requireView().findViewById<TextView>(R.id.tabForwardDispatch).isSelected = true
            requireView().findViewById<TextView>(R.id.tabNormal).isSelected = false
            requireView().findViewById<TextView>(R.id.tabMultiDispatch).isSelected = false
            trips.clear()
            tripAdapter.notifyDataSetChanged()
            viewModel.loadTripHistory(currentOffset, tripTypeFilter)
        }

        requireView().findViewById<TextView>(R.id.tabMultiDispatch).setOnClickListener {
            tripTypeFilter = 3
            currentOffset = 0
            lastLoadedOffset = 0
            requireView().findViewById<TextView>(R.id.tabMultiDispatch).isSelected = true
            requireView().findViewById<TextView>(R.id.tabForwardDispatch).isSelected = false
            requireView().findViewById<TextView>(R.id.tabNormal).isSelected = false
            trips.clear()
            tripAdapter.notifyDataSetChanged()
            viewModel.loadTripHistory(currentOffset, tripTypeFilter)
        }

        // Triggers the first load, so every view creation starts on filter 1 at offset 0.
        requireView().findViewById<TextView>(R.id.tabNormal).performClick()

        // The list is not cleared here. The SUCCESS branch replaces it because currentOffset is 0.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTripHistory).setOnRefreshListener {
            currentOffset = 0
            lastLoadedOffset = 0
            viewModel.loadTripHistory(currentOffset, tripTypeFilter)
        }
    }

    /**
     * Trip types "9", "10" and "11" carry subTrips, which are passed serialized under "subTrips"
     * to a SubTripsFragment placed in fragment_container. Any other type opens the detail activity
     * with the trip id under "KEY_ID".
     */
    override fun onTripHistoryClicked(trip: TripHistoryModel) {

        if(trip.nTripType == "9" || trip.nTripType == "10" || trip.nTripType == "11"){
            val hostActivity = requireActivity()
            val subTripsFragment: Fragment = SubTripsFragment()
            subTripsFragment.arguments = Bundle().apply {
                putSerializable("subTrips", trip.subTrips)
            }
            FragmentNavigator.replaceFragment(
                hostActivity,
                subTripsFragment,
                R.id.fragment_container,
                true)
        } else {
            startActivity(
                Intent(
                    requireContext(),
                    TripHistoryDetailActivity::class.java
                ).apply { putExtra("KEY_ID", trip.id) })
        }
    }

    /**
     * Takes the fragment explicitly and does nothing when it has no view, since requireView would
     * throw. The message is always written to txtError, and the trips list decides whether the
     * placeholder or the list is shown.
     */
    fun showErrorState(f: TripHistoryFragment, msg: String) {
        if (f.view != null) {
            f.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTripHistory).apply { isRefreshing = false }

            f.requireView().findViewById<TextView>(R.id.txtError).text = msg
            if (f.trips.isEmpty()) {
                f.requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
                f.requireView().findViewById<RecyclerView>(R.id.rvTripHistory).visibility = View.GONE
            } else {
                f.requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
                f.requireView().findViewById<RecyclerView>(R.id.rvTripHistory).visibility = View.VISIBLE
            }
        }
    }
}
