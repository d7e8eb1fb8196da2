/*
 * Runs as a function object that receives an address and sends an updateTripStatus request with
 * status "2" for the fragment's current trip. The request carries the device's last saved location
 * and the given address as the destination, the route's first-step distance and a last-trip flag.
 * It then publishes a loading Event on the trip view model's tripStartLiveData and lets
 * RouteDataHandler process the reply. The route result must already be stored in routeResult
 * before this is invoked.
 */
package app.trip.ui

import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.ui.feedback.AppPreferences
import app.viewmodel.Event
import app.viewmodel.RouteDataHandler
import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap
import kotlin.jvm.internal.Ref

class RouteDistanceCallback(
    private val fragment: TripDetailFragment,
    private val routeResult: Ref.ObjectRef<DirectionDistanceModel_FlightMap?>,
    private val repository: SlideActionHandler
) : (String?) -> Unit {
    override fun invoke(address: String?) {
        val viewModel = fragment.getTripViewModel()
        val nTripId = fragment.tripId
        val dDestinationLat = AppPreferences.getLastLocation(fragment.requireContext()).latitude.toString()
        val dDestinationLng = AppPreferences.getLastLocation(fragment.requireContext()).longitude.toString()
        // Both the address and the stored route must be non-null at this point, because a null for
        // either throws before any request is built.
        val vDestinationAddress = address!!
        val route = routeResult.element!!
        // Distance of the first step, converted from metres to kilometres
        val dTotalDistance = (route.routes.steps[0].distance / 1000.0f).toString()
        val isLastTrip = if (fragment.tripId == fragment.lastTripId) "1" else "0"
        val call = ApiClient.service!!.updateTripStatus(
            nTripId = nTripId,
            nTripStatus = "2",
            dDestinationLat = dDestinationLat,
            dDestinationLng = dDestinationLng,
            vDestinationAddress = vDestinationAddress,
            dTotalDistance = dTotalDistance,
            isLastTrip = isLastTrip
        )
        // Publish the loading state before the request is sent
        val loading = ApiResponse()
        loading.setLoading()
        viewModel.tripStartLiveData.value = Event(loading)
        val dataHandle = RouteDataHandler(viewModel)
        call.enqueue(ApiResponseCallback(dataHandle))
    }
}
