/*
 * Opens an external map app at a trip's destination when the navigation button is tapped. A null
 * destination, or no installed activity able to handle the geo intent, shows an error snackbar
 * anchored to btnStartNavigation instead.
 */
package app.trip.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.ui.feedback.SnackbarHelper.MessageType
import com.app.pickapp.driver.R
import com.google.android.gms.maps.model.LatLng

class DirectionsClickListener internal constructor(private val destination: LatLng?, private val fragment: TripDetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        if (destination == null) {
            fragment.showSnackbar(fragment.requireView().findViewById<ImageView>(R.id.btnStartNavigation), "Destination location is undefined!", MessageType.ERROR)
        } else {
            val latitude: Double = destination.latitude
            val longitude: Double = destination.longitude
            // Sets both the centre and the query to the same point, e.g. 12.5, 77.6 gives
            // geo:12.5,77.6?q=12.5,77.6, so a pin is shown there.
            val uri: Uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude")
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)

            // resolveActivity returns null when nothing handles the intent, and checking first
            // avoids ActivityNotFoundException from startActivity.
            if (mapIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                fragment.startActivity(mapIntent)
            } else fragment.showSnackbar(fragment.requireView().findViewById<ImageView>(R.id.btnStartNavigation), "Map Application not found!", MessageType.ERROR)
        }
    }
}
