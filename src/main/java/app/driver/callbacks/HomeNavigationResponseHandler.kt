/*
 * Implements ResultCallback for the home request made while a trip is open. Every outcome except
 * session expiry first closes the activity's alert dialog. Success also clears isOngoingTrip and
 * restores the home toolbar before replacing the fragment. Errors and no-internet show an error
 * snackbar on the fragment container.
 */
package app.driver.callbacks

import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import android.view.View
import app.network.api.ResultCallback
import app.trip.ui.HomeFragment
import app.ui.feedback.FragmentNavigator
import app.ui.feedback.SnackbarHelper.MessageType
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.google.gson.JsonElement

/**
 * Result of the home request sent when the driver leaves an ongoing trip for home: on success the
 * trip screen is left behind and home is shown; an error is shown where the driver is.
 */
class HomeNavigationResponseHandler(private val activity: MainActivity) : ResultCallback {
    override fun onSuccess(result: JsonElement, message: String) {
        activity.dismissAlertDialog()
        activity.isOngoingTrip = false
        activity.findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.VISIBLE
        activity.findViewById<Toolbar>(R.id.toolbar).title = " "
        FragmentNavigator.replaceFragment(activity, HomeFragment(), R.id.fragment_container, true)
    }

    override fun onError(error: String) {
        activity.dismissAlertDialog()
        // The snackbar is anchored to the fragment container, so it appears over whichever screen
        // is current.
        activity.showTypedMessage(activity.findViewById(R.id.fragment_container), error, MessageType.ERROR)
    }

    /**
     * Unlike the other outcomes, this logs out without dismissing the alert dialog first.
     */
    override fun onSessionExpired() {
        activity.logout(true)
    }

    override fun onNoInternet() {
        activity.dismissAlertDialog()
        activity.showTypedMessage(activity.findViewById(R.id.fragment_container), activity.getString(R.string.no_internet), MessageType.ERROR)
    }
}
