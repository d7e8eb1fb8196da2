/*
 * Handles taps on the SOS control. It shows an error snackbar when no emergency number is known;
 * otherwise it asks the activity for phone permission with an SosCallAction callback.
 */
package app.trip.ui

import android.view.View
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.R

class SosClickListener(val fragment: TripDetailFragment, val phoneNumber: String) : View.OnClickListener {
    override fun onClick(v: View) {
        // Taps after the fragment has lost its view or activity are ignored.
        if (!(fragment.view == null || fragment.activity == null)) {
            if (phoneNumber.isEmpty()) {
                val rootView = fragment.requireView()
                val message = fragment.getString(R.string.emergency_no_not_found)
                fragment.showSnackbar(rootView, message, SnackbarHelper.MessageType.ERROR)
            } else {
                (fragment.activity as BaseActivity).requestPhonePermission(SosCallAction(fragment, phoneNumber))
            }
        }
    }
}
