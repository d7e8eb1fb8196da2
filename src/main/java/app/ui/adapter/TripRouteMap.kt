/*
 * Places the pickup and drop-off pins of a trip request on a map once the map is ready, and frames
 * the camera so both points fit. Coordinates arrive as strings and are parsed to Double. Any
 * exception, such as one from a non-numeric coordinate, is caught and only printed, which leaves
 * the map as far as it got.
 */
package app.ui.adapter

import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.TripRequestModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

class TripRouteMap(private val tripRequest:TripRequestModel) :
    OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            val startLatLan = LatLng(
                tripRequest.dSourceLat.toDouble(),
                tripRequest.dSourceLng.toDouble()
            )
            val markerOption =
                MarkerOptions().icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup_pin_small)
                ).position(startLatLan)

            val destLatLan = LatLng(
                tripRequest.dDestinationLat.toDouble(),
                tripRequest.dDestinationLng.toDouble()
            )
            var markerOptiondest =
                MarkerOptions().icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_dropoff_pin_small)
                ).position(destLatLan)

            var bounds = LatLngBounds.Builder()
            bounds.include(
                LatLng(
                    tripRequest.dDestinationLat.toDouble(),
                    tripRequest.dDestinationLng.toDouble()
                )
            )
            bounds.include(
                LatLng(
                    tripRequest.dSourceLat.toDouble(),
                    tripRequest.dSourceLng.toDouble()
                )
            )
            // build() throws on an empty builder, but both points have been included by this line.
            var latLongBounds = bounds!!.build()

            // The 50 is the padding in pixels kept between the two points and the map edges.
            var cu = CameraUpdateFactory.newLatLngBounds(latLongBounds, 50)

            // Moving the camera before clear() still works, because clear() removes markers and
            // other overlays but leaves the camera position alone.
            googleMap.moveCamera(cu)

            // A reused row's map still holds the last trip's pins.
            googleMap.clear()
            googleMap.addMarker(markerOption)
            googleMap.addMarker(markerOptiondest)
            // Only the my-location button is turned off, and the other map controls keep their
            // defaults.
            val uiSettings: UiSettings? = googleMap.getUiSettings()
            uiSettings?.setMyLocationButtonEnabled(false);
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }
}
