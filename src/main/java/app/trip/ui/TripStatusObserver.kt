/*
 * Observes Event-wrapped ApiResponse values for a trip status request and updates the
 * TripDetailFragment by status. The content is read through getContentIfNotHandled, and a null
 * result skips all handling. LOADING shows a non-cancelable wait dialog. Every other status
 * dismisses that dialog first. SUCCESS then swaps the slide buttons, shows a success snackbar and
 * schedules TripDetailsLauncher. ERROR and NO_INTERNET show an error snackbar, and SESSION_EXPIRED
 * logs out.
 */
package app.trip.ui

import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import app.viewmodel.Event
import com.app.pickapp.driver.R
import com.app.pickapp.driver.utils.slideView.SlideView

class TripStatusObserver<T>(private val fragment: TripDetailFragment) : Observer<T> {
    override fun onChanged(value: T) {
        // Any value that is not an Event throws ClassCastException here, despite the generic T.
        value as Event<*>
        // ERROR and NO_INTERNET share this type; SUCCESS passes its own.
        val messageType = SnackbarHelper.MessageType.ERROR
        val response = value.getContentIfNotHandled() as ApiResponse?
        response?.let { apiResponse ->
            when (apiResponse.status) {
                ResponseStatus.LOADING -> {
                    fragment.showMessageDialog(fragment.getString(R.string.pls_wait), cancelable = false)
                }
                ResponseStatus.SUCCESS -> {
                    fragment.dismissProgressDialog()
                    fragment.requireView().findViewById<SlideView>(R.id.btnSlideToOnDestination).visibility = View.GONE
                    fragment.requireView().findViewById<SlideView>(R.id.btnSlideToStartTrip).visibility = View.VISIBLE
                    fragment.showSnackbar(fragment.requireView().findViewById<SlideView>(R.id.btnSlideToOnDestination), apiResponse.message,
                        SnackbarHelper.MessageType.SUCCESS)

                    // TripDetailsLauncher runs one second later, on the Looper of the thread
                    // that delivered the event.
                    Handler().postDelayed(TripDetailsLauncher(fragment), 1000)
                }
                ResponseStatus.ERROR -> {
                    fragment.dismissProgressDialog()
                    fragment.showSnackbar(fragment.requireView(), apiResponse.message, messageType)
                }
                ResponseStatus.SESSION_EXPIRED -> {
                    fragment.dismissProgressDialog()
                    fragment.logout()
                }
                ResponseStatus.NO_INTERNET -> {
                    fragment.dismissProgressDialog()
                    fragment.showSnackbar(fragment.requireView(), fragment.getString(R.string.no_internet), messageType)
                }
            }
        }
    }
}
