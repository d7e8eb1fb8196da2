/*
 * Reacts to the trip-cancel request on the trip detail screen, driving the host fragment's
 * progress dialog, snackbars and cancel slider. Each event is acted on at most once, and only a
 * success moves on to the trip summary.
 */
package app.trip.ui

import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.Event
import com.app.pickapp.driver.R
import com.app.pickapp.driver.utils.slideView.SlideView

class TripCancelObserver(private val host: TripDetailFragment) : Observer<Event<ApiResponse>> {
    override fun onChanged(value: Event<ApiResponse>) {
        // getContentIfNotHandled yields null once the event has been consumed, so a redelivered
        // event returns early and does not repeat the snackbar or the navigation.
        val response = value.getContentIfNotHandled() as ApiResponse? ?: return
        when (response.status) {
            ResponseStatus.ERROR -> {
                host.dismissProgressDialog()
                // The slider is put back to its start so the driver can swipe again; nothing
                // happens if the view is already gone.
                host.view?.findViewById<SlideView>(R.id.btnSlideToCancelTrip)?.reset()
                host.showSnackbar(host.requireView(), response.message, MessageType.ERROR)
            }

            ResponseStatus.SESSION_EXPIRED -> {
                host.dismissProgressDialog()
                host.logout()
            }

            // The wait dialog opened here is the one the other branches dismiss.
            ResponseStatus.LOADING -> host.showMessageDialog(host.getString(R.string.pls_wait), false)

            ResponseStatus.NO_INTERNET -> {
                host.dismissProgressDialog()
                host.view?.findViewById<SlideView>(R.id.btnSlideToCancelTrip)?.reset()
                host.showSnackbar(host.requireView(), host.getString(R.string.no_internet), MessageType.ERROR)
            }

            ResponseStatus.SUCCESS -> with(host) {
                showSnackbar(requireView(), response.message, MessageType.SUCCESS)
                dismissProgressDialog()
                // Leaves for the summary of the host's current tripId.
                navigateToTripSummary(tripId)
            }
        }
    }
}
