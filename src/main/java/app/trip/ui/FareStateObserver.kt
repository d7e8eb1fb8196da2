/*
 * Reacts to the states of the fare request for TripDetailFragment and writes the results back into
 * that fragment's fields. A successful response sets fareModel and may enable the passenger count
 * controls. It then starts a route fetch whose RouteFareCallback carries on with the fare display.
 * Failures dismiss the progress dialog, show a snackbar and hide the forward dispatch sheet, and
 * an expired session logs out.
 */
package app.trip.ui

import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper.MessageType
import com.app.pickapp.driver.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

class FareStateObserver(private val fragment: TripDetailFragment) : Observer<ApiResponse> {

    override fun onChanged(response: ApiResponse?) {
        // A null response gives a null status, which falls to the empty else branch.
        when (response?.status) {
            ResponseStatus.LOADING -> {
                fragment.showMessageDialog(fragment.getString(R.string.pls_wait), false)
            }
            ResponseStatus.SUCCESS -> {
                fragment.dismissProgressDialog()
                fragment.fareModel = Gson().fromJson(response.data, TripFareAreaWiseType().type)
                // Only the exact string "1" enables the passenger view. Any other value leaves the
                // view and passengerCountEnabled as they were.
                if (fragment.fareModel?.isEnablePassengerCount == "1") {
                    fragment.requireView().findViewById<RelativeLayout>(R.id.passengerCountViewForwardDispatch).visibility = View.VISIBLE
                    fragment.passengerCountEnabled = true
                }
                val pickup = fragment.pickupLatLng
                val drop = fragment.dropLatLng
                // The route, and through RouteFareCallback the fare display, is fetched only when
                // both pickup and drop points are set.
                if (pickup != null && drop != null) {
                    val url = fragment.buildDirectionsUrl(
                        pickup.latitude, pickup.longitude,
                        drop.latitude, drop.longitude
                    )
                    fragment.fetchRoute(url, callback = RouteFareCallback(fragment))
                }
            }
            ResponseStatus.ERROR -> {
                fragment.dismissProgressDialog()
                fragment.showSnackbar(
                    fragment.requireView(),
                    response.message,
                    MessageType.ERROR
                )
                // Error and no-internet differ only in where the message comes from, and both hide
                // the sheet. If forwardDispatchSheet is null, nothing is hidden.
                fragment.forwardDispatchSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            ResponseStatus.NO_INTERNET -> {
                fragment.dismissProgressDialog()
                fragment.showSnackbar(
                    fragment.requireView(),
                    fragment.getString(R.string.no_internet),
                    MessageType.ERROR
                )
                fragment.forwardDispatchSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            ResponseStatus.SESSION_EXPIRED -> {
                fragment.dismissProgressDialog()
                fragment.logout()
            }
            else -> {}
        }
    }
}
