/*
 * Increments the trip's passenger count up to a cap of 4. It then sets the enabled state of the
 * plus and minus buttons, rewrites the count label, and refreshes the fare display when a fare
 * estimate exists.
 */
package app.trip.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.pickapp.driver.R
import java.util.Locale

class PassengerCountClickListener(private val fragment: TripDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // A tap at the cap leaves the count unchanged; e.g. 3 becomes 4, and 4 stays 4.
        if (fragment.passengerCount < 4) fragment.passengerCount++

        if (fragment.passengerCount == 1) {
            // Count 1 is reached here only when the count started at 0 or below.
            fragment.requireView().findViewById<ImageView>(R.id.btnPlusPassengerForwardDispatch).isEnabled = true
            fragment.requireView().findViewById<ImageView>(R.id.btnMinusPassengerForwardDispatch).isEnabled = false
        } else if (fragment.passengerCount == 4) {
            // At the cap, plus is disabled so no further increments are offered.
            fragment.requireView().findViewById<ImageView>(R.id.btnPlusPassengerForwardDispatch).isEnabled = false
            fragment.requireView().findViewById<ImageView>(R.id.btnMinusPassengerForwardDispatch).isEnabled = true
        } else {
            fragment.requireView().findViewById<ImageView>(R.id.btnPlusPassengerForwardDispatch).isEnabled = true
            fragment.requireView().findViewById<ImageView>(R.id.btnMinusPassengerForwardDispatch).isEnabled = true
        }

        // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale.
        fragment.requireView().findViewById<TextView>(R.id.txtNoOfPassengersForwardDispatch).text =
            String.format(Locale.ENGLISH, fragment.getString(R.string.passengerNo), fragment.passengerCount)

        if (fragment.fareEstimate != null) {
            fragment.updateFareDisplay(false)
        }
    }
}
