/*
 * When run, hides the HomeFragment's progress dialog and adds a TripDetailFragment for the given
 * trip to fragment_container; it does nothing if the fragment has lost its activity.
 */
package app.trip.ui

import app.ui.feedback.FragmentNavigator
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.OngoingTripModel

class OpenTripRunnable(private val fragment: HomeFragment,
private val trip: OngoingTripModel) : Runnable {
    override fun run() {
        try {
            if (fragment.activity != null) fragment.dismissProgressDialog()

            // Checked again because requireActivity() throws once the fragment is detached; any
            // exception is printed, not rethrown.
            if (fragment.activity != null) {
                FragmentNavigator.addFragment(
                    activity = fragment.requireActivity(),
                    fragment = TripDetailFragment().withTripModel(trip),
                    id = R.id.fragment_container
                )
            }
        } catch (e: Exception) {
            println("onViewCreated : $e$Unit ")
        }
    }
}
