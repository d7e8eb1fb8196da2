/*
 * Reacts to one-shot trip-request results on HomeFragment by unwrapping each Event into an
 * ApiResponse and letting its status pick what the screen does. On success it shows a success
 * snackbar and stores the preferences handle in PreferenceHolder. It then reads the last saved
 * latitude and longitude and asks the fragment's tripViewModel to reload nearby trips around them.
 * Error and no-internet results re-enable the views, close the progress dialog, stop the swipe
 * refresh and show a snackbar; session expiry logs out, and loading shows a wait dialog. Every
 * branch goes through requireView or requireContext, which throw unless the fragment is attached.
 */
package app.trip.ui

import android.content.Context
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper.MessageType
import app.ui.feedback.ViewStateUtils
import app.viewmodel.Event
import com.app.pickapp.driver.R
import com.google.android.gms.maps.model.LatLng

/**
 * Handles trip status events for HomeFragment. A null event throws at t!!.
 */
internal class TripRequestStatusObserver<T>(private val fragment: HomeFragment) : Observer<Event<*>?> {
    /**
     * The event's content is cast to ApiResponse?, so an event carrying any other type throws
     * ClassCastException before any branch runs.
     */
    override fun onChanged(t: Event<*>?) {
        // The ERROR and NO_INTERNET snackbars both take this type; SUCCESS passes its own.
        val messageType = MessageType.ERROR
        // A null from getContentIfNotHandled matches no branch, so the event is ignored.
        val response = t!!.getContentIfNotHandled() as ApiResponse?
        when (response?.status) {
            ResponseStatus.SUCCESS -> {
                fragment.showSnackbar(fragment.requireView().findViewById<RelativeLayout>(R.id.rootView), response?.message, MessageType.SUCCESS)
                val tripViewModel = fragment.tripViewModel
                val ctx = fragment.requireContext()
                // Both coordinates are read from the same private "AppPreference" file. Each read
                // also sets PreferenceHolder.preferences.
                val latitudePreferences = ctx.getSharedPreferences(
                    "AppPreference",
                    Context.MODE_PRIVATE
                )
                PreferenceHolder.preferences = latitudePreferences
                // Coordinates are stored as strings. A missing key gives "0.00", so the search
                // falls back to (0.0, 0.0). A non-numeric value throws NumberFormatException.
                val currentLatitude= latitudePreferences.getString("LATITUDE", "0.00")!!.toDouble()
                val longitudePreferences = ctx.getSharedPreferences(
                    "AppPreference",
                    Context.MODE_PRIVATE
                )
                PreferenceHolder.preferences = longitudePreferences
                // A stored "-17.78" gives -17.78. A missing LONGITUDE gives 0.0 even when LATITUDE
                // exists, so the search centre can mix a real latitude with a default longitude.
                val currentLongitude= longitudePreferences.getString("LONGITUDE", "0.00")!!.toDouble()
                // After success, nearby trips are reloaded around the last saved position.
                tripViewModel.loadNearbyTrips(LatLng(currentLatitude,currentLongitude),null)
                ViewStateUtils.enableFragmentViews(fragment)
            }
            ResponseStatus.ERROR -> {
                ViewStateUtils.enableFragmentViews(fragment)
                fragment.dismissProgressDialog()
                // Stops the pull-to-refresh spinner on swipeRefreshTrip in case the request was
                // started by a swipe.
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTrip).isRefreshing=false
                fragment.showSnackbar(
                    fragment.requireView().findViewById<RelativeLayout>(R.id.rootView),
                    response?.message,
                    messageType
                )
            }
            // No message is shown here: after unlocking the views and closing the dialog, control
            // passes to fragment.logout().
            ResponseStatus.SESSION_EXPIRED -> {
                ViewStateUtils.enableFragmentViews(fragment)
                fragment.dismissProgressDialog()
                fragment.logout()
            }
            // Error branches dismiss this dialog and stop the swipe refresh. SUCCESS does neither
            // here.
            ResponseStatus.LOADING -> {
                fragment.showMessageDialog(fragment.getString(R.string.pls_wait), false)
            }
            // Uses the app's own no_internet string rather than response.message, since no server
            // message came back.
            ResponseStatus.NO_INTERNET -> {
                ViewStateUtils.enableFragmentViews(fragment)
                fragment.dismissProgressDialog()
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTrip).isRefreshing=false
                fragment.showSnackbar(
                    fragment.requireView().findViewById<RelativeLayout>(R.id.rootView), fragment.getString(
                        R.string.no_internet
                    ), messageType
                )
            }
            else -> {}
        }
    }

}
