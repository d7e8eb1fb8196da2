/*
 * Draws a trip's route on TripDetailFragment once a directions response arrives, and does nothing
 * for a null response.
 */
package app.trip.ui

import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap
import com.app.pickapp.driver.models.OngoingTripModel
import com.app.pickapp.driver.network.WebServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.jvm.internal.Ref

class RouteDrawCallback(
    private val owner: TripDetailFragment,
    private val tripCallback: Ref.ObjectRef<OngoingTripModel>
) : (DirectionDistanceModel_FlightMap?) -> Unit {

    override fun invoke(directionsResponse: DirectionDistanceModel_FlightMap?) {
        if (directionsResponse != null) {
            // Capture route bounds from the bbox
            val route = directionsResponse.routes.steps[0] as DirectionDistanceModel_FlightMap.Path
            // The bbox is read as [minLng, minLat, maxLng, maxLat]. For example, [77.5, 12.9,
            // 77.7, 13.1] gives a southwest corner of (12.9, 77.5) and a northeast corner of
            // (13.1, 77.7).
            if (!route.bbox.isNullOrEmpty() && route.bbox.size >= 4) {
                try {
                    // LatLngBounds throws if the southwest latitude exceeds the northeast
                    // latitude. The catch leaves routeBounds unchanged then, and the route is
                    // still drawn.
                    owner.routeBounds = LatLngBounds(
                            LatLng(route.bbox[1].toDouble(), route.bbox[0].toDouble()),
                            LatLng(route.bbox[3].toDouble(), route.bbox[2].toDouble())
                    )
                } catch (e: Exception) { e.printStackTrace() }
            }
            // The first path's encoded polyline string is decoded into the list of points drawn
            // between the markers.
            val path = WebServices.WebServiceUtils.decodePolyline(
                (directionsResponse.routes.steps[0] as DirectionDistanceModel_FlightMap.Path).points
            )
            val sourceLatLng =
                com.google.android.gms.maps.model.LatLng(
                    tripCallback.element.dSourceLat.toDouble(),
                    tripCallback.element.dSourceLng.toDouble()
                )
            val destinationLatLng =
                com.google.android.gms.maps.model.LatLng(
                    tripCallback.element.dDestinationLat.toDouble(),
                    tripCallback.element.dDestinationLng.toDouble()
                )
            owner.drawRoute(path, sourceLatLng, destinationLatLng, false)
        }
    }
}
