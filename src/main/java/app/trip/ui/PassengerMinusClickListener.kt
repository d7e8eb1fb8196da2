/*
 * Handles the minus button of the forward-dispatch passenger count, lowering TripDetailFragment's
 * passengerCount but never below 1. It then sets the enabled state of both buttons and shows the
 * new count. When a route is selected, it also refreshes the fare.
 */
package app.trip.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.pickapp.driver.R
import java.util.Locale

class PassengerMinusClickListener(private val fragment: TripDetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        with(fragment) {
            // Example: 2 becomes 1 and the minus button is disabled. 5 becomes 4 and the plus
            // button is disabled. At 1 the count stays 1.
            if (passengerCount > 1) passengerCount--
            when (passengerCount) {
                1 -> {
                    requireView().findViewById<ImageView>(R.id.btnPlusPassengerForwardDispatch).isEnabled = true
                    requireView().findViewById<ImageView>(R.id.btnMinusPassengerForwardDispatch).isEnabled = false
                }
                4 -> {
                    requireView().findViewById<ImageView>(R.id.btnPlusPassengerForwardDispatch).isEnabled = false
                    requireView().findViewById<ImageView>(R.id.btnMinusPassengerForwardDispatch).isEnabled = true
                }
                else -> {
                    requireView().findViewById<ImageView>(R.id.btnPlusPassengerForwardDispatch).isEnabled = true
                    requireView().findViewById<ImageView>(R.id.btnMinusPassengerForwardDispatch).isEnabled = true
                }
            }
            requireView().findViewById<TextView>(R.id.txtNoOfPassengersForwardDispatch).text =
                String.format(Locale.ENGLISH, getString(R.string.passengerNo), passengerCount)
            if (selectedRoute != null) {
                updateFareDisplay(isProgressVisible = false)
            }
        }
    }
}
