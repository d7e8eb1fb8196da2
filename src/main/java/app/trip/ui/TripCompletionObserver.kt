/*
 * Reacts to the end-trip request on the trip detail screen, driving the host fragment's progress
 * dialog, snackbars and end slider. Each event is acted on at most once. A success clears the
 * ongoing-trip state in both the activity and the fragment, hides the trip sheets, stops location
 * updates and notifications, and then opens the post-trip screen for the finished trip.
 */
package app.trip.ui

import android.content.Intent
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.Event
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.TripDetailAfterTripCompletionActivity
import com.app.pickapp.driver.utils.slideView.SlideView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class TripCompletionObserver(private val host: TripDetailFragment) : Observer<Event<ApiResponse>> {
    override fun onChanged(value: Event<ApiResponse>) {
        // A consumed event gives null and returns early, so a redelivered success cannot end the
        // trip or start the next activity twice.
        val response = value.getContentIfNotHandled() as ApiResponse? ?: return
        when (response.status) {
            ResponseStatus.ERROR -> {
                host.dismissProgressDialog()
                // Putting the end slider back lets the driver retry after a failure; nothing
                // happens if the view is gone.
                host.view?.findViewById<SlideView>(R.id.btnSlideToEndTrip)?.reset()
                host.showSnackbar(host.requireView(), response.message, MessageType.ERROR)
            }

            ResponseStatus.SESSION_EXPIRED -> {
                host.dismissProgressDialog()
                host.logout()
            }

            // Shows the wait dialog that every other branch dismisses.
            ResponseStatus.LOADING -> host.showMessageDialog(host.getString(R.string.pls_wait), false)

            ResponseStatus.NO_INTERNET -> {
                host.dismissProgressDialog()
                host.view?.findViewById<SlideView>(R.id.btnSlideToEndTrip)?.reset()
                host.showSnackbar(host.requireView(), host.getString(R.string.no_internet), MessageType.ERROR)
            }

            ResponseStatus.SUCCESS -> {
                (host.activity as MainActivity).apply {
                    // The cast throws if the host is not inside MainActivity; the same holds for
                    // the casts further down.
                    isOngoingTrip = false;
                }
                host.apply {
                    tripActive = false
                    dismissProgressDialog()
                    // All three sheets are hidden so none stays open over the finished trip; a
                    // sheet that is null is skipped.
                    endTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                    startTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                    forwardDispatchSheet?.state = BottomSheetBehavior.STATE_HIDDEN
                    showSnackbar(requireView(), response.message, MessageType.SUCCESS)
                    (activity as BaseActivity).stopLocationUpdates()
                    (activity as MainActivity).unregisterNotificationReceiver()
                    // The three trip ids go to the completion activity as extras, and the result
                    // comes back to the host fragment under request code 342.
                    startActivityForResult(
                        Intent(requireContext(), TripDetailAfterTripCompletionActivity::class.java).putExtra(
                            "KEY_ID",
                            tripId
                        ).putExtra(
                            "KEY_PARENT_ID",
                            parentTripId
                        ).putExtra("KEY_LAST_ID", lastTripId),
                        342,
                        null
                    )
                }
            }
        }
    }
}
