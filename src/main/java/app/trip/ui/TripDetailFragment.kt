/*
 * Runs the ongoing-trip screen by tying the map, three bottom sheets, the slide buttons and the
 * view model's LiveData together through shared public fields that helper classes read and write.
 * onViewCreated requests the map asynchronously, builds the sheets, and hands each slider and
 * LiveData to its handler or observer class. A trip arrives either through withTripModel before
 * the view exists or from forwardDispatchLiveData, and reaches OngoingTripObserver as a success
 * response. bindEndTripInfo fetches a route whose callback draws it with drawRoute, and position
 * changes move the car through updateCarMarker. In forward-dispatch mode, search results from
 * onActivityResult feed the fare-area load and the route, and updateFareDisplay prices the route.
 */
package app.trip.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.JsonResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.AppPreferences
import app.ui.feedback.CurrencyFormatter
import app.viewmodel.DispatchViewModel
import app.viewmodel.Event
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap
import com.app.pickapp.driver.models.OngoingTripModel
import com.app.pickapp.driver.models.TripFareAreaWiseModel
import com.app.pickapp.driver.network.WebServices
import com.app.pickapp.driver.utils.slideView.SlideView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/** The forward-dispatch screen is this one, opened with KEY_FORWARD_DISPATCH. */
typealias RideFragment = TripDetailFragment
/**
 * Both aliases name this class, so code using either one gets a TripDetailFragment.
 */
typealias ForwardDispatchFragment = TripDetailFragment

/**
 * The ongoing-trip screen: the route on the map, the rider, and the slide buttons that mark the
 * driver on destination, start, end or cancel the trip. Opened with KEY_FORWARD_DISPATCH it lets
 * the driver start a walk-in trip from the current location instead.
 */
class TripDetailFragment : BaseAppFragment(), OnMapReadyCallback {

    /**
     * Null until onMapReady, and drawRoute and updateCarMarker return early before then.
     */
    var googleMap: GoogleMap? = null
    /**
     * The zoom used when onMapReady centres the camera on currentLatLng.
     */
    var mapZoom = 16f
    /**
     * The sheet currently in use. It points at one of the three below and is switched in
     * onViewCreated and bindEndTripInfo.
     */
    var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    var startTripSheet: BottomSheetBehavior<View>? = null
    var endTripSheet: BottomSheetBehavior<View>? = null
    var forwardDispatchSheet: BottomSheetBehavior<View>? = null
    var ongoingTrip: OngoingTripModel? = null
    var tripId = ""
    /**
     * lastTripId and parentTripId are only passed on to the summary screen here.
     */
    var lastTripId = ""
    var parentTripId = ""
    var tripCodeTitle = ""
    var tripActive = false
    var forwardDispatchActive = false
    /**
     * Starts at one. While passengerCountEnabled is true, counts of two to four pick their own
     * surcharge, and any other count uses the one-passenger surcharge.
     */
    var passengerCount = 1
    var passengerCountEnabled = false
    /**
     * While true, updateCarMarker starts no new rotation.
     */
    var isRotating = false
    var currentLatLng: LatLng? = null
    /**
     * The position from the previous updateCarMarker call, used as the start of the next glide and
     * bearing.
     */
    var previousLatLng: LatLng? = null
    var pickupLatLng: LatLng? = null
    var dropLatLng: LatLng? = null
    var sourceLatLng: LatLng? = null
    var destinationLatLng: LatLng? = null
    var sourceMarkerLatLng: LatLng? = null
    var positions: MutableList<LatLng>? = ArrayList()
    var routeBounds: LatLngBounds? = null
    var selectedRoute: DirectionDistanceModel_FlightMap.Path? = null
    val route get() = selectedRoute
    var fareModel: TripFareAreaWiseModel? = null
    var fareEstimate: Double? = null
    /**
     * Reads 0.0 until updateFareDisplay has computed an estimate.
     */
    val estimatedFare get() = fareEstimate ?: 0.0
    var fixedFareAmount = 0.0

    /** Which field the location search fills: "pickup" or "drop". */
    private var searchField = "pickup"
    private var carMarker: Marker? = null
    /**
     * getOrPut calls the lookup again when the stored value is null, so an id not found once is
     * searched again on the next call.
     */
    private val viewCache = HashMap<Int, View?>()
    private val tripViewModel: DispatchViewModel by lazy {
        ViewModelProvider(this).get(DispatchViewModel::class.java)
    }

    /**
     * Gives the helper classes access to the private view model.
     */
    @JvmName("tripViewModelOfTrip")
    fun getTripViewModel() = tripViewModel

    /**
     * Meant to be called before the fragment's view exists, because onViewCreated binds the trip
     * set here. Returns the fragment for chaining.
     */
    fun withTripModel(trip: OngoingTripModel): TripDetailFragment = apply { ongoingTrip = trip }

    /**
     * With no arguments or no flag, the screen opens in normal trip mode.
     */
    private val isForwardDispatch get() = arguments?.getBoolean("KEY_FORWARD_DISPATCH") == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_trip_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (childFragmentManager.findFragmentById(R.id.mapTripDetail) as SupportMapFragment).getMapAsync(this)
        // One callback object serves all three sheets.
        val sheetCallback = BottomSheetStateCallback(this)
        startTripSheet = sheetOf(R.id.bottomSheetStartTrip, sheetCallback)
        endTripSheet = sheetOf(R.id.bottomSheetEndTrip, sheetCallback)
        forwardDispatchSheet = sheetOf(R.id.bottomSheetStartTripByForwardDispatch, sheetCallback)
        val slideListener = SlideActionHandler(this)
        for (id in listOf(R.id.btnSlideToStartTrip, R.id.btnSlideToCancelTrip, R.id.btnSlideToCancelStartedTrip,
                R.id.btnSlideToEndTrip, R.id.btnSlideToOnDestination, R.id.btnSlideToStartTripForwardDispatch)) {
            view.findViewById<SlideView>(id).setOnChangeListener(slideListener)
        }
        val ongoingTripObserver = OngoingTripObserver<Event<ApiResponse?>>(this)
        // Starting a trip and creating a forward dispatch both answer with the trip to show
        tripViewModel.forwardDispatchLiveData.observe(viewLifecycleOwner) { event ->
            val response = event.getContentIfNotHandled() ?: return@observe
            // ongoingTrip is updated before the observer runs, so code reading it during that call
            // sees the new trip. A failed or unreadable response keeps the old one.
            readTrip(response)?.let { ongoingTrip = it }
            ongoingTripObserver.onChanged(Event(response))
        }
        tripViewModel.driverOnDestinationLiveData.observe(viewLifecycleOwner, TripStatusObserver(this))
        tripViewModel.tripStartLiveData.observe(viewLifecycleOwner, TripCompletionObserver(this))
        tripViewModel.passengerLiveData.observe(viewLifecycleOwner, TripCancelObserver(this))
        tripViewModel.fareAreaLiveData.observe(viewLifecycleOwner, FareStateObserver(this))
        view.findViewById<View>(R.id.viewRiderInfo).setOnClickListener(BottomSheetExpandListener(this))
        (activity as MainActivity).findViewById<ImageView>(R.id.menuCancelTrip).setOnClickListener(BottomSheetExpandAltListener(this))
        if (isForwardDispatch) {
            forwardDispatchActive = true
            // No rider yet: the rider's card shows once the trip is created (bindEndTripInfo)
            view.findViewById<View>(R.id.viewRiderInfo).visibility = View.GONE
            startTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            endTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            bottomSheetBehavior = forwardDispatchSheet
            view.findViewById<View>(R.id.txtForwardDispatchTitle).setOnClickListener(ExpandSheetListener(this))
            view.findViewById<View>(R.id.edtTxtLocationFirst).setOnClickListener(ActionClickListener(this, "pickup"))
            view.findViewById<View>(R.id.edtTxtLocationSecond).setOnClickListener(ActionClickListener(this, "drop"))
            view.findViewById<View>(R.id.btnPickupCurrentLocation).setOnClickListener(MapCenterClickListener(this))
            view.findViewById<View>(R.id.btnPlusPassengerForwardDispatch).setOnClickListener(PassengerCountClickListener(this))
            view.findViewById<View>(R.id.btnMinusPassengerForwardDispatch).setOnClickListener(PassengerMinusClickListener(this))
            currentLatLng = AppPreferences.getLastLocation(requireContext())
            // Runs the current-location button's handler once, as if tapped, with the location
            // just read.
            MapCenterClickListener(this).onClick(view)
        } else {
            forwardDispatchSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            ongoingTrip?.let { trip ->
                ongoingTripObserver.onChanged(Event(ApiResponse().setSuccess(Gson().toJsonTree(trip), "")))
            }
        }
    }

    private fun sheetOf(id: Int, callback: BottomSheetBehavior.BottomSheetCallback) =
        BottomSheetBehavior.from(findViewCached(id)!!).apply {
            isHideable = true
            addBottomSheetCallback(callback)
        }

    private fun readTrip(response: ApiResponse): OngoingTripModel? = try {
        // A non-success status or unparsable data yields null instead of throwing.
        if (response.status == ResponseStatus.SUCCESS) Gson().fromJson(response.data, OngoingTripModel::class.java) else null
    } catch (e: Exception) {
        null
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // The camera moves only when a location is already known. Otherwise it keeps its initial
        // position.
        currentLatLng?.let { map.moveCamera(CameraUpdateFactory.newLatLngZoom(it, mapZoom)) }
        updateCarMarker()
    }

    /** Looks a view up once and keeps it until the view is destroyed. */
    fun findViewCached(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById(id) }

    override fun clearViewCache() = viewCache.clear()

    override fun onDestroyView() {
        // The cache is cleared first, so views of the destroyed layout are never reused by the
        // next one.
        clearViewCache()
        super.onDestroyView()
    }

    /**
     * Shows the rider (or drop-off person) of the trip and opens the sheet that fits its status:
     * started trips can be ended, the others marked on destination, started or cancelled.
     */
    fun bindEndTripInfo(name: String, image: String, no: String, estimateText: String, sourceLatLng: LatLng,
                        destinationLatLng: LatLng?, tripStatus: String, tripType: String) {
        val view = view ?: return
        view.findViewById<View>(R.id.viewRiderInfo).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txtRiderName).text = name
        view.findViewById<TextView>(R.id.txtEstimateTime).text = estimateText
        // An empty image URL leaves the previous picture in place.
        if (image.isNotEmpty()) Glide.with(this).load(image).into(view.findViewById(R.id.imgRider))
        view.findViewById<View>(R.id.btnCallRider).setOnClickListener(RetryClickListener(this, no))
        view.findViewById<View>(R.id.btnStartNavigation).setOnClickListener(DirectionsClickListener(destinationLatLng, this))
        view.findViewById<View>(R.id.btnDirections).setOnClickListener(DirectionsClickListener(sourceLatLng, this))
        (activity as MainActivity).findViewById<ImageView>(R.id.menuSos).setOnClickListener(SosClickListener(this, tripStatus))
        // The status is compared as the string "1".
        val started = ongoingTrip?.nTripStatus == "1"
        (activity as MainActivity).findViewById<ImageView>(R.id.menuCancelTrip).visibility = if (started) View.GONE else View.VISIBLE
        // For example, a trip that has not started and has isOnDestination "0" shows only the
        // on-destination slider, and with "1" it shows only the start slider. Once the trip has
        // started, both are hidden.
        view.findViewById<SlideView>(R.id.btnSlideToOnDestination).visibility =
            if (!started && ongoingTrip?.isOnDestination != "1") View.VISIBLE else View.GONE
        view.findViewById<SlideView>(R.id.btnSlideToStartTrip).visibility =
            if (!started && ongoingTrip?.isOnDestination == "1") View.VISIBLE else View.GONE
        forwardDispatchSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        (if (started) startTripSheet else endTripSheet)?.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior = if (started) endTripSheet else startTripSheet
        // A holder object through which RouteDrawCallback gets the chosen trip.
        val trip = Ref.ObjectRef<OngoingTripModel>()
        // A multi-dispatch trip draws the route of the step shown, not the parent's
        trip.element = ongoingTrip?.subTrips?.firstOrNull { it.nTripId == tripId } ?: ongoingTrip ?: return drawRoute(null, sourceLatLng, null, false)
        // Without a destination, only the source pin is drawn.
        if (destinationLatLng == null) return drawRoute(null, sourceLatLng, null, false)
        // Messages are off, so a failed route fetch here shows no snackbar.
        fetchRoute(buildDirectionsUrl(sourceLatLng.latitude, sourceLatLng.longitude, destinationLatLng.latitude,
            destinationLatLng.longitude), false, RouteDrawCallback(this, trip))
    }

    /** The route request of the map host; the token is the one the app's other map calls send. */
    fun buildDirectionsUrl(sourceLat: Double, sourceLng: Double, destinationLat: Double, destinationLng: Double): String =
        getString(R.string.FlightMapURL) + "api/route?fm_token=YOUR_FLIGHTMAP_TOKEN" +
                "&source=$sourceLat,$sourceLng&destination=$destinationLat,$destinationLng"

    /** Fetches a route; the callback gets null on a failure shown to the driver. */
    fun fetchRoute(directionUrl: String, showMessages: Boolean = true, callback: (DirectionDistanceModel_FlightMap?) -> Unit) {
        // The service method takes a complete URL, and fetchAddressForLocation sends a different
        // URL through the same method.
        ApiClient.service!!.getTripDurationAndDistance(directionUrl)
            .enqueue(JsonResponseCallback(RouteResponseHandler(this, callback, showMessages)))
    }

    /** Draws the route polyline, when there is one, between the source and destination markers. */
    fun drawRoute(path: List<LatLng>?, source: LatLng, destination: LatLng?, moveCamera: Boolean) {
        val map = googleMap ?: return
        // clear() also removes the car marker, so the reference is dropped and updateCarMarker
        // adds a new one.
        map.clear()
        carMarker = null
        map.addMarker(MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup_pin_small)))
        destination?.let { map.addMarker(MarkerOptions().position(it).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dropoff_pin_small))) }
        if (!path.isNullOrEmpty()) map.addPolyline(PolylineOptions().addAll(path).color(Color.BLACK).width(8f))
        // The camera fits routeBounds with 100 px padding, but only when moveCamera is set and
        // bounds exist.
        routeBounds?.let { if (moveCamera) map.animateCamera(CameraUpdateFactory.newLatLngBounds(it, 100)) }
        updateCarMarker()
    }

    /** Fills the pickup field with the address at the point. */
    fun fetchAddressForLocation(lat: Double, lng: Double) {
        val url = getString(R.string.FlightMapURL) + "api/search_reverse?fm_token=YOUR_FLIGHTMAP_TOKEN&lat=$lat&lng=$lng&zoom=18"
        // The result fills the pickup field, with warnings turned on.
        ApiClient.service!!.getTripDurationAndDistance(url).enqueue(JsonResponseCallback(RouteAddressCallback(this, { address ->
            view?.findViewById<AppCompatEditText>(R.id.edtTxtLocationFirst)?.setText(address)
        }, true)))
    }

    /** Moves the car marker to the current position, turned towards the direction of travel. */
    fun updateCarMarker() {
        val map = googleMap ?: return
        val position = currentLatLng ?: return
        // The marker is created on the first call and reused afterwards. MainActivity's car bitmap
        // is used when present, and the default drawable otherwise. addMarker may return null,
        // which leaves marker null.
        val marker = carMarker ?: map.addMarker(MarkerOptions().position(position).flat(true)
            .icon((activity as MainActivity).carMarkerBitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
                ?: BitmapDescriptorFactory.fromResource(R.drawable.ic_transport_type_req)))?.also { carMarker = it }
        val previous = previousLatLng
        // With no earlier position, or no movement, the marker simply jumps to the new position.
        if (marker == null || previous == null || previous == position) {
            marker?.position = position
        } else {
            // The marker glides from the last position to the new one
            val handler = Handler(Looper.getMainLooper())
            handler.post(MarkerAnimator(SystemClock.uptimeMillis(), 0f, LinearInterpolator(), previous, position, marker, handler, false))
        }
        if (previous != null && previous != position && !isRotating) {
            // The bearing is the atan2 of the longitude change over the latitude change, in
            // degrees. Moving due east gives atan2(+, 0) = 90, due north gives 0 and due south
            // gives 180. Longitude is not scaled by latitude.
            val bearing = Math.toDegrees(Math.atan2(position.longitude - previous.longitude, position.latitude - previous.latitude)).toFloat()
            val handler = Handler(Looper.getMainLooper())
            val runnable = Ref.ObjectRef<Runnable>()
            // Turns from the marker's current rotation to the bearing over 500 ms. The runnable is
            // handed its own reference through runnable.
            runnable.element = RotateAnimationRunnable(this, SystemClock.uptimeMillis(), LinearInterpolator(), 500,
                bearing, marker?.rotation ?: 0f, marker, handler, runnable)
            handler.post(runnable.element)
        }
        // Stored last, so the next call glides and turns from this point.
        previousLatLng = position
    }

    /**
     * Shows the estimated fare of the selected route for the passengers chosen: base fare plus
     * distance and time charges, all times the passenger surcharge.
     */
    fun updateFareDisplay(isProgressVisible: Boolean = true) {
        val fare = fareModel ?: return
        val path = selectedRoute ?: return
        // The dialog is both shown and dismissed within this call, and only when isProgressVisible
        // is true.
        if (isProgressVisible) showMessageDialog(getString(R.string.pls_wait), false)
        var multiplier = 1.0
        // Without passengerCountEnabled, the multiplier stays 1.0.
        if (passengerCountEnabled) multiplier = when (passengerCount) {
            2 -> fare.dSurgerchargeForPassengersTwo.toDouble()
            3 -> fare.dSurgechargeForPassengersThree.toDouble()
            4 -> fare.dSurgechargeForPassengersFour.toDouble()
            else -> fare.dSurgechargeForPassengerOne.toDouble()
        }
        // For example, a base fare of 2, 1.5 per km and 0.5 per minute, with a 4000 m, 10-minute
        // route and a surcharge of 1.2, give (2 + 1.5 × 4 + 0.5 × 10) × 1.2 = 15.6.
        fareEstimate = (fare.dBaseFare.toDouble() + fare.dPricePerKM.toDouble() * path.distance / 1000 +
                fare.dPricePerMin.toDouble() * path.minutes) * multiplier
        view?.findViewById<TextView>(R.id.txtEstimatedFareForwardDispatch)?.text =
            "${fare.vSymbol} ${CurrencyFormatter.AmountInputFilter(estimatedFare.toString())}"
        if (isProgressVisible) dismissProgressDialog()
    }

    /** Leaves the trip screen for the summary of the finished or cancelled trip. */
    fun navigateToTripSummary(tripId: String) {
        (activity as MainActivity).isOngoingTrip = false
        tripActive = false
        (activity as MainActivity).stopLocationUpdates()
        (activity as MainActivity).unregisterNotificationReceiver()
        startActivityForResult(Intent(requireContext(), com.app.pickapp.driver.TripDetailAfterTripCompletionActivity::class.java)
            .putExtra("KEY_ID", tripId).putExtra("KEY_PARENT_ID", parentTripId).putExtra("KEY_LAST_ID", lastTripId), 342)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result under 349 goes to the summary of the current tripId. Any other result under
        // 349 resets both cancel sliders.
        if (requestCode == 349 && resultCode == Activity.RESULT_OK) {
            navigateToTripSummary(tripId)
        } else if (requestCode == 349) {
            view?.findViewById<SlideView>(R.id.btnSlideToCancelTrip)?.reset()
            view?.findViewById<SlideView>(R.id.btnSlideToCancelStartedTrip)?.reset()
        } else if (requestCode == 351 && resultCode == Activity.RESULT_OK && data != null) {
            // Missing extras fall back to 0.0 and an empty address.
            val latLng = LatLng(data.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0))
            val address = data.getStringExtra("address") ?: ""
            // Any searchField other than "pickup" is treated as the drop field.
            if (searchField == "pickup") {
                pickupLatLng = latLng
                requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationFirst).setText(address)
                // Picking the pickup loads the fare areas for that point, and the fare itself
                // waits for a route.
                tripViewModel.loadTripFareAreas(latLng)
            } else {
                dropLatLng = latLng
                requireView().findViewById<AppCompatEditText>(R.id.edtTxtLocationSecond).setText(address)
                // A route is fetched only once a pickup exists, so choosing the drop first fetches
                // nothing. Messages use the default, which is on.
                pickupLatLng?.let { fetchRoute(buildDirectionsUrl(it.latitude, it.longitude, latLng.latitude, latLng.longitude), callback = RouteFareCallback(this)) }
            }
        }
    }

    companion object {
        /** The route step that the estimates use. */
        const val DEFAULT_INDEX = 0

        /** Offers a WhatsApp chat or a phone call to the given number. */
        fun showWhatsAppCallDialog(fragment: TripDetailFragment, phone: String) {
            // Inflated with no parent, since the dialog hosts the view.
            val dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_confirmation_without_title, null)
            val dialog = AlertDialog.Builder(fragment.requireContext()).setView(dialogView).create()
            dialogView.findViewById<TextView>(R.id.txtDialogMessage).text = phone
            dialogView.findViewById<TextView>(R.id.btnPositive).apply {
                text = fragment.getString(R.string.whatsapp)
                setOnClickListener(WhatsAppOpenClickListener(dialog, fragment, phone))
            }
            dialogView.findViewById<TextView>(R.id.btnNegative).apply {
                text = fragment.getString(R.string.call)
                setOnClickListener {
                    dialog.dismiss()
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    fragment.startActivity(Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:$phone")))
                }
            }
            dialog.show()
        }

        /** Opens the location search for the pickup or the drop field. */
        fun handleAction(fragment: TripDetailFragment, label: String) {
            // Set before the search opens, so onActivityResult knows which field the result fills.
            fragment.searchField = label
            // The listener is run directly, with null as the clicked view.
            DialogOpenListener(fragment).onClick(null)
        }
    }
}

/** One decoded point of a route's first path. */
class FramePoint(val latLng: LatLng)

/** The first path's polyline, point by point; none without a route. */
fun DirectionDistanceModel_FlightMap?.framePoints(): List<FramePoint> =
    this?.routes?.steps?.firstOrNull()?.let { path -> WebServices.WebServiceUtils.decodePolyline(path.points).map { FramePoint(it) } }
        ?: emptyList()
