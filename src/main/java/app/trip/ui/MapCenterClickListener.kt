package app.trip.ui

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

class MapCenterClickListener(private val mapFragment: TripDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {

        // Nothing happens until a current location is known.
        val currentLatLng = mapFragment.currentLatLng ?: return

        // Use the current location as the pickup location
        mapFragment.pickupLatLng = currentLatLng
        // googleMap is null until the map is ready. In that case only the camera move is skipped,
        // and the address, marker and fare areas still update.
        val googleMap = mapFragment.googleMap

        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(currentLatLng.latitude, currentLatLng.longitude), mapFragment.mapZoom)
        )

        // Update address at new pickup location
        mapFragment.fetchAddressForLocation(
            mapFragment.pickupLatLng!!.latitude,
            mapFragment.pickupLatLng!!.longitude
        )

        // Update car marker position
        mapFragment.updateCarMarker()

        // Load fare areas for the new pickup location
        val tripViewModel = mapFragment.getTripViewModel()
        // Fare areas are reloaded for the new pickup, which is now the current location.
        tripViewModel.loadTripFareAreas(LatLng(mapFragment.pickupLatLng!!.latitude, mapFragment.pickupLatLng!!.longitude))
    }
}
