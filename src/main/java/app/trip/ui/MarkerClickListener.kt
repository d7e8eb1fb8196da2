/*
 * Shows a marker's info window on tap and returns true, so the map skips its default click
 * handling.
 */
package app.trip.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

internal object MarkerClickListener: GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        marker.showInfoWindow()
        return true // consume event
    }
}
