/*
 * Click handler for a button in the activity's newTripDialog that takes the driver back to a new
 * home screen. It keeps no state of its own; the dialog is read from the activity at click time.
 */
package app.driver.callbacks

import android.view.View
import app.trip.ui.HomeFragment
import app.ui.feedback.FragmentNavigator
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R

class NewTripDialogClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Closes the trip error dialog before swapping in a fresh HomeFragment.
        if (activity.newTripDialog != null) {
            activity.newTripDialog!!.dismiss()
        }
        FragmentNavigator.showFragment(activity, HomeFragment(), R.id.fragment_container)
    }
}
