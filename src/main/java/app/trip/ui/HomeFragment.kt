/*
 * Runs a driver's home screen: a map with an optional heatmap layer, a swipeable list of nearby
 * trip requests, and an online/offline toggle. onViewCreated registers observers on two
 * fragment-scoped view models, starts location updates through MainActivity, handles any
 * notification arguments, and then loads nearby trips using the latitude and longitude stored in
 * shared preferences. onMapReady runs later, after the async map load, and draws the heatmap from
 * heatPoints. The selected state of onlineOfflineView is the online flag, which the accept and
 * reject handlers check. Views are read through viewCache, which only holds entries while a view
 * hierarchy exists.
 */
package app.trip.ui

import android.content.Context
import app.ui.feedback.PreferenceHolder
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.TripRequestModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.maps.android.heatmaps.HeatmapTileProvider
import app.driver.callbacks.BaseAppFragment
import app.ui.adapter.TripRequestAdapter
import app.ui.feedback.AppPreferences
import app.ui.feedback.PreferenceHelper
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.replaceFragment
import app.viewmodel.DispatchViewModel
import app.viewmodel.AccountViewModel
import com.google.android.gms.maps.CameraUpdateFactory

/**
 * Serves as the screen fragment, the map-ready callback, and the adapter's listener, so accept,
 * reject and row taps from the trip list arrive at the overrides below.
 */
class HomeFragment : BaseAppFragment(), OnMapReadyCallback, TripRequestAdapter.TripRequestListener {

    var mapLoaded: Boolean = false
    var googleMap: GoogleMap? = null
    var mapFragment: SupportMapFragment? = null
    var isRefreshing: Boolean = false
    var pendingDialog: AlertDialog? = null
    /**
     * Holds the last error dialog so that showErrorDialog can tell whether one is already on
     * screen.
     */
    var messageDialog: AlertDialog? = null
    /**
     * An empty string means no notification is pending; a non-empty ID is passed to
     * loadNearbyTrips and reset to empty after that call returns without throwing.
     */
    var pendingNotificationId: String = ""
    var confirmDialog: AlertDialog? = null
    /**
     * The adapter is built once, at field initialisation, with this list and this fragment as its
     * listener.
     */
    val tripRequests: ArrayList<TripRequestModel> = ArrayList()
    val tripAdapter = TripRequestAdapter(tripRequests, this)
    /**
     * ViewModelProvider(this) scopes the view model to this fragment rather than to the activity;
     * AccountViewModel below is scoped the same way.
     */
    val tripViewModel: DispatchViewModel by lazy {
        ViewModelProvider(this).get(DispatchViewModel::class.java)
    }
    private val userAuthViewModel: AccountViewModel by lazy {
        ViewModelProvider(this).get(AccountViewModel::class.java)
    }
    /**
     * Input for addHeatMapLayer; when it is empty, no layer is drawn and the camera is only
     * recentred.
     */
    var heatPoints: ArrayList<LatLng> = ArrayList()
    /**
     * Every camera move in this file uses this zoom.
     */
    var zoomLevel: Float = 13.5F
    /**
     * Passed to MainActivity.startLocationUpdates; each new fix recentres the camera at zoomLevel.
     * The context check skips fixes that arrive after the fragment has detached. onDestroy sets it
     * to null, so the !! uses below only work while the fragment is alive.
     */
    var locationListener: ((Location) -> Unit)? =
        { newLocationData ->
            if (context != null) {
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            newLocationData.latitude,
                            newLocationData.longitude
                        ),
                        zoomLevel
                    )
                )
            }
        }
    /**
     * Maps view IDs to the views looked up by getCachedView; both onDestroyView and clearViewCache
     * empty it.
     */
    val viewCache = mutableMapOf<Int, View?>()

    /**
     * Only inflates the layout; all view lookups and wiring happen in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_menu_home, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast is non-null, so it throws if mapOnHome is missing or has another type;
        // getMapAsync later calls back into onMapReady.
        mapFragment = childFragmentManager.findFragmentById(R.id.mapOnHome) as SupportMapFragment
        mapFragment?.getMapAsync(this)

        ((activity as MainActivity).findViewById<View>(R.id.imgAppLogoInTitle) as ImageView).visibility =
            View.VISIBLE
        ((activity as MainActivity)
            .findViewById<View>(R.id.toolbar) as Toolbar).title =
            " "

        (getCachedView(R.id.rvTrips) as RecyclerView).adapter = tripAdapter

        // Each observer is added only when the LiveData has none yet, which prevents duplicate
        // callbacks. Because the observers are bound to viewLifecycleOwner, they are removed when
        // this view is destroyed.
        if (!getTripViewModel().nearbyTripsLiveData.hasObservers())
            getTripViewModel().nearbyTripsLiveData
                .observe(viewLifecycleOwner, HomeResponseObserver(this))

        if (!getTripViewModel().tripRequestStatusLiveData.hasObservers())
            getTripViewModel().tripRequestStatusLiveData
                .observe(viewLifecycleOwner, TripRequestStatusObserver<Any?>(this))

        if (!getUserAuthViewModel().onlineStatusState.hasObservers())
            getUserAuthViewModel().onlineStatusState
                .observe(viewLifecycleOwner, OnlineStatusObserver<Any?>(this))


        (getCachedView(R.id.swipeRefreshTrip) as SwipeRefreshLayout).setOnRefreshListener {
            // Pull-to-refresh reloads from the stored coordinates and passes no notification ID.
            getTripViewModel().loadNearbyTrips(currentLatLong(), null)
        }

        (getCachedView(R.id.onlineButtonContainer) as RelativeLayout).visibility = View.GONE
        (getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected = false

        (getCachedView(R.id.txtActiveStatus) as TextView).text = getString(R.string.go_online)

        (getCachedView(R.id.onlineOfflineView) as LinearLayout).setOnClickListener {
            // Builds a confirmation dialog whose texts depend on the current state: when the
            // toggle is selected (online), it offers go offline, and otherwise go online.
            val inflater =
                LayoutInflater.from(requireContext()).inflate(R.layout.dialog_confirmation, null)
            val dialog = AlertDialog.Builder(requireContext()).create().apply {
                setView(inflater)
            }
            inflater.findViewById<TextView>(R.id.txtDialogTitle)
                .visibility = View.GONE

            inflater.findViewById<View>(R.id.viewSeparator)
                .visibility = View.GONE

            // isSelected on this layout is the only online flag kept on screen.
            if ((getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected) {
                inflater.findViewById<TextView>(R.id.txtDialogMessage)
                    .text = getString(R.string.goOfflienMsg)
                inflater.findViewById<TextView>(R.id.btnPositive)
                    .text = getString(R.string.go_offline)
            } else {
                inflater.findViewById<TextView>(R.id.txtDialogMessage)
                    .text = getString(R.string.goOnlineMsg)
                inflater.findViewById<TextView>(R.id.btnPositive)
                    .text = getString(R.string.go_online)
            }

            inflater.findViewById<TextView>(R.id.btnNegative)
                .setOnClickListener {
                    dialog.dismiss()
                }

            inflater.findViewById<TextView>(R.id.btnPositive)
                .setOnClickListener {
                    dialog.dismiss()
                    // The button can be tapped after the fragment's view is gone; in that case
                    // getCachedView finds nothing and the casts below would throw, so the block is
                    // skipped.
                    if (this@HomeFragment.view != null) {
                        (getCachedView(R.id.onlineButtonContainer) as RelativeLayout).visibility =
                            View.VISIBLE
                        (getCachedView(R.id.onlineOfflineView) as LinearLayout)
                            .isSelected =
                            (getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected
                                .not()
                        // The branch runs on the flipped state. Going online sends "1" and starts
                        // location updates with the second flag true. Going offline sends "0" and
                        // stops updates. In both cases the toggle is then disabled, and nothing in
                        // this file enables it again.
                        if ((getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected) {
                            (getCachedView(R.id.txtActiveStatus) as TextView)
                                .text = getString(R.string.go_offline)
                            getUserAuthViewModel().setOnlineStatus("1")

                            (activity as MainActivity).startLocationUpdates(
                                true,
                                true,
                                locationListener!!
                            )
                        } else {
                            (getCachedView(R.id.txtActiveStatus) as TextView)
                                .text = getString(R.string.go_online)
                            getUserAuthViewModel().setOnlineStatus("0")
                            (activity as MainActivity).stopLocationUpdates()
                        }
                        (getCachedView(R.id.onlineOfflineView) as LinearLayout).isEnabled = false
                    }
                }
            dialog.show()
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        (activity as MainActivity).startLocationUpdates(
            true,
            (getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected,
            locationListener!!
        )

        (getCachedView(R.id.imgBtnCurrentLocation) as ImageView).setOnClickListener {
            // A stored last location of exactly 0.0, 0.0 counts as unknown; location updates are
            // restarted, and locationListener moves the camera when a fix arrives. Any other value
            // animates straight to the stored point.
            if (AppPreferences.getLastLocation(requireContext()).latitude == 0.0 && AppPreferences.getLastLocation(
                    requireContext()
                ).longitude == 0.0
            )
                (activity as MainActivity).startLocationUpdates(
                    true,
                    (getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected,
                    locationListener!!
                )
            else
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            AppPreferences.getLastLocation(requireContext()).latitude,
                            AppPreferences.getLastLocation(requireContext()).longitude
                        ), zoomLevel
                    )
                )
        }

        // From notification
        if (arguments != null) {
            // The whole arguments bundle is wrapped in an Intent for MainActivity, then cleared so
            // the same notification is not handled again if the view is recreated.
            if (requireArguments().containsKey("notificationDataBundle"))
                (activity as MainActivity).handleNotificationIntent(
                    Intent().putExtra(
                        "notificationDataBundle",
                        arguments
                    ), false
                )
                    .also {
                        arguments?.clear()
                    }
            else if (requireArguments().containsKey("nId")) {
                // If the key maps to null, toString yields the text "null", which is then passed
                // on as an ID.
                pendingNotificationId = requireArguments().getString("nId").toString()
                // refreshPage loads once with the ID, and the unconditional load at the end of
                // onViewCreated then runs a second time without it.
                refreshPage(pendingNotificationId)
                arguments?.clear()
            }
        }

        // Location updates started just above use the toggle's state, which is false at that point
        // because it was reset earlier in this method.
        getTripViewModel().loadNearbyTrips(currentLatLong(), null)
    }

    /**
     * Builds the point from the preference strings read below, for example "0.00" and "0.00" when
     * nothing is stored, giving LatLng(0.0, 0.0).
     */
    private fun currentLatLong() =
        LatLng(
            currentLat(),
            currentLng()
        )

    private fun currentLat(): Double {
        PreferenceHolder.preferences =
            requireContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        return PreferenceHolder.preferences!!
            .getString("LATITUDE", "0.00")!!.toDouble()
    }

    /**
     * Same lookup as currentLat, but for the LONGITUDE key.
     */
    private fun currentLng(): Double {
        PreferenceHolder.preferences =
            requireContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        return PreferenceHolder.preferences!!
            .getString("LONGITUDE", "0.00")!!.toDouble()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the forward-dispatch item never
        // appears.
        setHasOptionsMenu(true)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to views of the destroyed hierarchy, so the next getCachedView looks
        // them up again in the new one.
        viewCache.clear()
    }


    /**
     * Stores the map for later camera moves, then disables the compass, the my-location button and
     * the map toolbar. The blue my-location layer is enabled only when fine location permission is
     * granted, since enabling it without permission throws SecurityException.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        val uiSettings = googleMap.uiSettings
        if (uiSettings != null) {
            try {
                uiSettings.isCompassEnabled = false
            } catch (e: RemoteException) {
                // Wraps the checked RemoteException in the unchecked RuntimeRemoteException from
                // the Maps library.
                throw RuntimeRemoteException(e)
            }
        }
        googleMap.uiSettings.isMyLocationButtonEnabled = false

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                "android.permission.ACCESS_FINE_LOCATION"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            googleMap.isMyLocationEnabled = true
        }

        googleMap.uiSettings.isMapToolbarEnabled = false
        // Returning true consumes the click, so the map's default recentring does not also run.
        googleMap.setOnMyLocationButtonClickListener {
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        currentLat(),
                        currentLng()
                    ), zoomLevel
                )
            )
                .let {
                    true
                }
        }

        // When heatPoints is empty, addHeatMapLayer has already animated to this same target, so
        // the camera is animated twice.
        addHeatMapLayer(googleMap)
        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    currentLat(),
                    currentLng()
                ), zoomLevel
            )
        )

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Repeats the toolbar setup from onViewCreated so that the logo and blank title are applied on
     * every resume.
     */
    override fun onResume() {
        super.onResume()
        ((activity as MainActivity).findViewById<View>(R.id.imgAppLogoInTitle) as ImageView).visibility =
            View.VISIBLE
        ((activity as MainActivity)
            .findViewById<View>(R.id.toolbar) as Toolbar).title =
            " "
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listener means any later !! use of it throws; those uses run only from view
        // setup and clicks.
        locationListener = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_forward_dispatch, menu)
    }

    //region Menu click

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuForwardDispatch -> {
                // Opens ForwardDispatchFragment with KEY_FORWARD_DISPATCH set to true. The method
                // returns false in all cases, so the selection is reported as not consumed.
                requireActivity().replaceFragment(
                    ForwardDispatchFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("KEY_FORWARD_DISPATCH", true)
                        }
                    },
                    R.id.fragment_container
                )
            }
        }
        return false
    }
    //endregion


    fun refreshPage(nId: String) {
        // The ID is reset only after loadNearbyTrips returns. If currentLatLong or the load
        // throws, the exception is printed to standard output and the ID stays set.
        pendingNotificationId = nId
        try {
            getTripViewModel().loadNearbyTrips(currentLatLong(), pendingNotificationId)
            pendingNotificationId = ""
        } catch (e: Exception) {
            println("refreshPage : $e")
        }
    }

    companion object {
        /**
         * Works on a given fragment instance. true shows the trip list and hides the heatmap
         * container, false does the reverse, and the current-location button is hidden in both
         * cases.
         */
        fun setTripsVisible(
            fragment: HomeFragment,
            isVisible: Boolean,
            wallet: String
        ) {
            if (isVisible) {
                (fragment.getCachedView(R.id.heatMapView) as RelativeLayout).visibility = View.GONE
                (fragment.getCachedView(R.id.imgBtnCurrentLocation) as ImageView).visibility = View.GONE
                (fragment.getCachedView(R.id.swipeRefreshTrip) as SwipeRefreshLayout).visibility = View.VISIBLE
            } else {
                (fragment.getCachedView(R.id.heatMapView) as RelativeLayout).visibility = View.VISIBLE
                (fragment.getCachedView(R.id.imgBtnCurrentLocation) as ImageView).visibility = View.GONE
                (fragment.getCachedView(R.id.swipeRefreshTrip) as SwipeRefreshLayout).visibility = View.GONE
            }
        }

        fun showErrorDialog(fragment: HomeFragment, strMsg: String) {
            // The pending notification ID is cleared even when the method returns early. While a
            // previous error dialog is still showing, the new message is dropped, so at most one
            // error dialog is shown at a time.
            fragment.pendingNotificationId = ""
            if (fragment.messageDialog?.isShowing == true)
                return

            val dialogInflater =
                LayoutInflater.from(fragment.requireActivity())
                    .inflate(R.layout.dialog_confirmation_without_title, null)
            val dialog =
                AlertDialog.Builder(fragment.requireActivity()).create().apply {
                    setView(dialogInflater)
                }
            fragment.messageDialog = dialog

            dialogInflater.findViewById<TextView>(R.id.txtDialogMessage)
                .text = strMsg

            dialogInflater.findViewById<TextView>(R.id.btnPositive)
                .text = fragment.getString(R.string.ok)
            // The dialog is not cancelable and its negative button is hidden, so the OK button is
            // the only way to close it.
            fragment.messageDialog?.setCancelable(false)
            fragment.messageDialog?.show()
            fragment.messageDialog?.window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }

            dialogInflater.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
            dialogInflater.findViewById<TextView>(R.id.btnPositive).apply {
                setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
    }

    // region ViewModel
    @JvmName("tripViewModelOfHome")
    fun getTripViewModel(): DispatchViewModel {
        // The public val tripViewModel already produces a JVM getter named getTripViewModel, so
        // this function carries its own JvmName to avoid a signature clash.
        return tripViewModel
    }

    @JvmName("userAuthViewModelOfHome")
    fun getUserAuthViewModel(): AccountViewModel {
        return userAuthViewModel
    }

    // endregion

    private var heatMapOverlay: TileOverlay? = null

    /**
     * Removes the previous overlay so that only the current points are drawn. Points are checked
     * for emptiness first, because HeatmapTileProvider.Builder.build throws when given no data.
     */
    fun addHeatMapLayer(googleMap: GoogleMap) {
        // Each home load replaces the last layer, so only the current points are drawn.
        heatMapOverlay?.remove()
        heatMapOverlay = null
        if (heatPoints.isEmpty())
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        currentLat(),
                        currentLng()
                    ), zoomLevel
                )
            )
        else {

            val heatMapLayer = TileOverlayOptions()
            // Each point is blurred over a radius of 40 pixels.
            heatMapLayer.tileProvider(
                HeatmapTileProvider.Builder()
                    .data(heatPoints)
                    .radius(40)
                    .build()
            )

            // The handle is kept so the next call can remove this layer.
            heatMapOverlay = googleMap.addTileOverlay(heatMapLayer)
        }

    }

    /**
     * Accepting is only allowed while online; otherwise a go-online snackbar is shown. Confirming
     * sends status "1" for the trip's ID.
     */
    override fun onAcceptClicked(tripModel: TripRequestModel) {
        if ((getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected) {
            val inflater =
                LayoutInflater.from(requireContext()).inflate(R.layout.dialog_confirmation, null)
            val dialog = AlertDialog.Builder(requireContext()).create().apply {
                setView(inflater)
            }

            inflater.findViewById<TextView>(R.id.txtDialogTitle)
                .text = getString(R.string.accept)

            inflater.findViewById<TextView>(R.id.txtDialogMessage)
                .text = getString(R.string.accept_msg)

            inflater.findViewById<TextView>(R.id.btnPositive)
                .text = getString(R.string.accept)

            dialog.show()
            dialog.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            inflater.findViewById<TextView>(R.id.btnNegative)
                .setOnClickListener {
                    dialog.dismiss()
                }

            inflater.findViewById<TextView>(R.id.btnPositive)
                .setOnClickListener {
                    dialog.dismiss()
                    getTripViewModel().updateTripRequestStatus(tripModel.id, "1")
                }
        } else {
            showSnackbar(
                requireView(),
                getString(R.string.go_online),
                SnackbarHelper.MessageType.ERROR
            )
        }
    }

    /**
     * Mirrors onAcceptClicked with reject texts, and confirming sends status "2" instead of "1".
     */
    override fun onRejectClicked(tripModel: TripRequestModel) {
        if ((getCachedView(R.id.onlineOfflineView) as LinearLayout).isSelected) {
            val inflater =
                LayoutInflater.from(requireContext()).inflate(R.layout.dialog_confirmation, null)
            val dialog = AlertDialog.Builder(requireContext()).create().apply {
                setView(inflater)
            }

            inflater.findViewById<TextView>(R.id.txtDialogTitle)
                .text = getString(R.string.reject)

            inflater.findViewById<TextView>(R.id.txtDialogMessage)
                .text = getString(R.string.reject_msg)

            inflater.findViewById<TextView>(R.id.btnPositive)
                .text = getString(R.string.reject)

            dialog.show()
            dialog.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            inflater.findViewById<TextView>(R.id.btnNegative)
                .setOnClickListener {
                    dialog.dismiss()
                }

            inflater.findViewById<TextView>(R.id.btnPositive)
                .setOnClickListener {
                    dialog.dismiss()
                    getTripViewModel().updateTripRequestStatus(tripModel.id, "2")
                }
        } else
            showSnackbar(
                requireView(),
                getString(R.string.go_online),
                SnackbarHelper.MessageType.ERROR
            )
    }

    /**
     * Tapping a row does nothing on this screen.
     */
    override fun onTripRequestClicked(tripModel: TripRequestModel) {

    }

    /**
     * Kotlin's getOrPut recomputes when the stored value is null, so a lookup made before the view
     * exists is retried on the next call rather than cached as null.
     */
    fun getCachedView(inId: Int) =
        this.viewCache.getOrPut(inId) { view?.findViewById(inId) }

    /**
     * Lets BaseAppFragment empty the same cache that onDestroyView clears.
     */
    override fun clearViewCache() = this.viewCache.clear()

}
