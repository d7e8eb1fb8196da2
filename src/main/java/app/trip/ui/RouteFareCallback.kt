/*
 * Serves as fetchRoute's callback once a drop point is chosen. It stores the returned route on the
 * fragment and recomputes the fare from it.
 */
package app.trip.ui

import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap

class RouteFareCallback(private val fragment: TripDetailFragment) :
    (DirectionDistanceModel_FlightMap?) -> Unit {

    override fun invoke(result: DirectionDistanceModel_FlightMap?) {
        // A null result leaves the current route and fare unchanged.
        val routeModel = result ?: return
        // The first entry of steps becomes the selected route before the fare is redrawn.
        fragment.selectedRoute = routeModel.routes.steps[0] as DirectionDistanceModel_FlightMap.Path
        // updateFareDisplay returns early until a fare model has been loaded.
        fragment.updateFareDisplay()
    }
}
