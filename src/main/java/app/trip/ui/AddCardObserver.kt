/*
 * Turns each add-card API response into UI actions on the owning AddCardFragment. Success reports
 * back to the parent fragment and leaves the screen. Errors and lost connectivity show a snackbar,
 * and an expired session logs the user out. Every status except LOADING first dismisses the
 * progress dialog.
 */
package app.trip.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R

/**
 * Generic so it can observe LiveData of any element type, but each value is cast to ApiResponse,
 * so a value of another type makes the cast throw.
 */
class AddCardObserver<T>(private val owner: AddCardFragment) : Observer<T> {
    override fun onChanged(apiResponse: T) {
        // A null value falls through to the null branch and only dismisses the dialog.
        val response = apiResponse as ApiResponse?

        when (response?.status) {

            ResponseStatus.SUCCESS -> {
                owner.dismissProgressDialog()
                // The parent receives the owner's targetRequestCode with RESULT_OK and an empty
                // Intent, so it learns only that the card was added, with no data.
                owner.parentFragment?.onActivityResult(
                    owner.targetRequestCode,
                    Activity.RESULT_OK,
                    Intent())
                // The parent is notified before the back stack is popped, while the owner is still
                // attached.
                owner.requireActivity().supportFragmentManager.popBackStack()

            }
            // No dialog is shown or dismissed for LOADING here.
            ResponseStatus.LOADING -> {
            }
            ResponseStatus.ERROR -> {
                owner.dismissProgressDialog()
                with(owner) {
                    // Both error snackbars anchor on the tvaddCard view, so the owner's view must
                    // exist when a response arrives.
                    requireView().findViewById<TextView>(R.id.tvaddCard)
                        .showSnackbar(response!!.message,
                            SnackbarHelper.MessageType.ERROR)
                }
            }
            ResponseStatus.NO_INTERNET -> {
                owner.dismissProgressDialog()
                with(owner) {
                    requireView().findViewById<TextView>(R.id.tvaddCard)
                        .showSnackbar(owner.getString(R.string.no_internet),
                            SnackbarHelper.MessageType.ERROR)
                }
            }
            ResponseStatus.SESSION_EXPIRED -> {
                owner.dismissProgressDialog()
                // Logging out replaces any message for an expired session.
                owner.logout()
            }
            null -> {
                owner.dismissProgressDialog()
            }
        }
    }
}
