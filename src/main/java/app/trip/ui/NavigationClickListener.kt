package app.trip.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.ui.feedback.SnackbarHelper.MessageType
import com.app.pickapp.driver.R
import com.google.android.gms.maps.model.LatLng

/**
 * Opens an external map app at destination. A null destination, or no app able to handle it, gives
 * an error snackbar at btnStartNavigation instead.
 */
internal class NavigationClickListener constructor(private val destination: LatLng?, private val fragment: TripDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val messageType = MessageType.ERROR
        if (destination == null) {
            val visibleView = fragment.requireView().findViewById<ImageView>(R.id.btnStartNavigation)
            val message = "Destination location is undefined!"
            fragment.showSnackbar(
                visibleView ,
                message,
                messageType
            )
        } else {
            // For (12.5, 77.25) this builds "geo:12.5,77.25?q=12.5,77.25". The q part asks the map
            // to mark that point.
            val mapUri = Uri.parse("geo:" + destination.latitude + "," + destination.longitude + "?q=" + destination.latitude + "," + destination.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, mapUri)
            // Checking for a handler first avoids ActivityNotFoundException from startActivity.
            if (mapIntent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                fragment.startActivity(mapIntent)
            } else {
                val visibleView = fragment.requireView().findViewById<ImageView>(R.id.btnStartNavigation)
                val message = "Map Application not found!"
                fragment.showSnackbar(
                    visibleView,
                    message,
                    messageType
                )
            }
        }
    }

}
