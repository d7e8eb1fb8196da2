/*
 * Shows a Google map with a heat map layer of points fetched from the server. fetchRunnable posts
 * a loading state to faqState and enqueues getHeatMapData. The observer set up in onViewCreated
 * parses a successful response into coordinates and redraws the layer if the map is ready.
 * onMapReady also draws from coordinates, so the layer appears whichever of map readiness or the
 * first data comes last. The camera is centred on a stored last position, and refreshTimer, built
 * from fetchRunnable with a 60,000 ms period, is stopped in onDestroy.
 */
package app.trip.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.AppPreferences
import app.ui.feedback.PeriodicUpdater
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper
import app.viewmodel.FaqStateCallback
import app.viewmodel.FaqViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.HeatMapLocationCoordinateModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.gson.Gson
import com.google.maps.android.heatmaps.HeatmapTileProvider

@Suppress("KotlinConstantConditions")
class HeatMapFragment : BaseAppFragment(), OnMapReadyCallback {

    /**
     * Stays null until onMapReady. A success that arrives earlier only stores its points.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var mapFragment: SupportMapFragment

    /**
     * Set on the first no-internet response and never reset here, so that snackbar shows at most
     * once per fragment instance.
     */
    private var isErrorShown: Boolean = false

    private val viewModel: FaqViewModel by lazy {
        ViewModelProvider(this).get(FaqViewModel::class.java)
    }

    /**
     * Refilled on each success and read by addHeatMapLayer whenever the layer is redrawn.
     */
    private var coordinates = ArrayList<LatLng>()

    /**
     * Shared by the current-location image button, the camera move in onMapReady and
     * MyLocationButtonListener.
     */
    private var zoomLevel: Float = 18.0f


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_menu_heat_map, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // The observer is registered only when faqState has no observers, so a single response is
        // not handled twice.
        if (!viewModel.faqState.hasObservers()) {
            viewModel.faqState.observe(viewLifecycleOwner, object : Observer<Any> {
                override fun onChanged(t: Any?) {
                    val response = t as ApiResponse?
                    when (response?.status) {
                        ResponseStatus.SUCCESS -> {
                            // Clearing first drops the previous fetch's points before the new ones
                            // are added.
                            coordinates.clear()
                            val coordinateModelList =
                                Gson().fromJson(
                                    response!!.data,
                                    HeatMapLocationListType().type
                                ) as ArrayList<HeatMapLocationCoordinateModel>

                            for (model in coordinateModelList) {
                                coordinates.add(
                                    LatLng(
                                        model.lat.toDouble(),
                                        model.lng.toDouble()
                                    )
                                )
                            }

                            // If the map is not ready yet, drawing waits for onMapReady, which
                            // reads the same list.
                            googleMap?.let { addHeatMapLayer(it) }
                        }

                        ResponseStatus.NO_INTERNET -> {
                            if (!isErrorShown) {
                                isErrorShown = true
                                showSnackbar(
                                    view,
                                    getString(R.string.no_internet),
                                    SnackbarHelper.MessageType.ERROR,
                                )
                            }
                        }

                        // SESSION_EXPIRED logs out. ERROR and LOADING fall into the empty else
                        // branch and change nothing.
                        ResponseStatus.SESSION_EXPIRED -> logout()
                        else -> {}
                    }
                }
            })
        }
        // Run the first fetch right away instead of waiting for the first period
        synchronized(refreshTimer) {
            // tickRunnable is nullable. When it is null, no immediate fetch happens here.
            refreshTimer.tickRunnable?.run()
        }
        requireView().findViewById<ImageView>(R.id.imgBtnCurrentLocation).setOnClickListener {
            run {
                // Reads AppPreferences.getLastLocation, a different source from the
                // "AppPreference" LATITUDE and LONGITUDE strings used in onMapReady and
                // MyLocationButtonListener.
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            AppPreferences.getLastLocation(requireContext()).latitude,
                            AppPreferences.getLastLocation(requireContext()).longitude,
                        ),
                        zoomLevel
                    )
                )
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.uiSettings.isZoomControlsEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        // The my-location layer is turned on only with fine location permission. Enabling it
        // without that permission would throw SecurityException.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            googleMap.isMyLocationEnabled = true
        }

        googleMap.setOnMyLocationButtonClickListener(
            MyLocationButtonListener(
                googleMap,
                this
            )
        )


        // Draws whatever points arrived before the map was ready. An empty list adds no layer.
        addHeatMapLayer(googleMap)
        // The last known position is stored as text in the "AppPreference" file
        val context = requireContext()
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        // A missing key falls back to "0.00", that is 0.0. A stored "12.5" becomes 12.5, and text
        // that is not a number throws NumberFormatException.
        val latitude = PreferenceHolder.preferences!!.getString("LATITUDE", "0.00")!!.toDouble()
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        val longitude = PreferenceHolder.preferences!!.getString("LONGITUDE", "0.00")!!.toDouble()
        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    latitude,
                    longitude,
                ), zoomLevel
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here ends the periodic fetches once the fragment is destroyed.
        refreshTimer.stop()
    }

    private var heatMapOverlay: TileOverlay? = null

    private fun addHeatMapLayer(googleMap: GoogleMap) {
        // Each fetch replaces the last layer, so only the current points are drawn.
        heatMapOverlay?.remove()
        heatMapOverlay = null

        // Returning early on an empty list is needed because HeatmapTileProvider.Builder rejects
        // empty data with an exception. The old layer has already been removed at this point.
        if (coordinates.isEmpty()) return

        val tileOverlayOptions = TileOverlayOptions()
        // Uses a radius of 40 pixels for each point's blur, within the range the heat map library
        // accepts.
        val heatMapTileProvider = HeatmapTileProvider.Builder().data(coordinates).radius(40).build()

        heatMapTileProvider.let {
            tileOverlayOptions.tileProvider(heatMapTileProvider)
        }
        heatMapOverlay = googleMap.addTileOverlay(tileOverlayOptions)
    }

    // Publishes a loading state and requests the heat map points
    private val fetchRunnable = Runnable {
        val heatMapViewModel = viewModel
        val heatMapCall = ApiClient.service!!.getHeatMapData()
        val loadingResponse = ApiResponse()
        loadingResponse.setLoading()
        // Assigning value uses LiveData.setValue, which must run on the main thread. The observer
        // therefore sees LOADING before the request is enqueued.
        heatMapViewModel.faqState.value = loadingResponse
        // The response is handed to FaqStateCallback, built on the same view model whose faqState
        // the observer reads.
        heatMapCall.enqueue(ApiResponseCallback(FaqStateCallback(heatMapViewModel)))
    }
    /**
     * Because properties initialize in declaration order, fetchRunnable must stay declared above
     * this line.
     */
    private val refreshTimer = PeriodicUpdater(fetchRunnable, 60_000L)


    /**
     * Recentres the camera on the stored "AppPreference" position rather than the device's live
     * location, using the fragment's zoomLevel.
     */
    class MyLocationButtonListener internal constructor(
        private val googleMap: GoogleMap,
        private val fragment: HeatMapFragment
    ) :
        GoogleMap.OnMyLocationButtonClickListener {

        override fun onMyLocationButtonClick(): Boolean {
            val context = fragment.requireContext()
            PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            val latitude = PreferenceHolder.preferences!!.getString("LATITUDE", "0.00")!!.toDouble()
            PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            val longitude = PreferenceHolder.preferences!!.getString("LONGITUDE", "0.00")!!.toDouble()
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        latitude,
                        longitude,
                    ), fragment.zoomLevel
                )
            )
            // Returning true consumes the click, so the map's default move to the device location
            // does not run.
            return true
        }
    }


}
