/*
 * Validates a new referral code typed into a dialog. A valid code is sent to the server and the
 * dialog closes; an invalid one produces a warning snackbar and leaves the dialog open. Before the
 * request is enqueued, the view model's ticketState is set to loading, and HelpTicketCallback
 * receives the result.
 */
package app.trip.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.ui.feedback.SnackbarHelper
import app.viewmodel.HelpTicketCallback
import com.app.pickapp.driver.R
import java.util.regex.Pattern

class ReferralCodeClickListener(private val fragment: ReferralRewardsFragment, private val fareDetailView: View, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.requireActivity()
        fareDetailView.findViewById<AppCompatEditText>(R.id.edtNewReferralCode).apply {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
            val newReferralCode = fareDetailView.findViewById<AppCompatEditText>(R.id.edtNewReferralCode).text.toString().trim()
            // The code must be 8 to 10 non-space characters with at least one digit and one
            // capital letter; for example, ABCD1234 passes and abcd1234 fails. The length checks
            // match what the pattern already enforces.
            if (!newReferralCode.isNullOrEmpty() && newReferralCode.length >= 8 && newReferralCode.length <= 10 && Pattern.compile("^(?=.*[0-9])(?=.*[A-Z])(?=\\S+\$).{8,10}\$").matcher(newReferralCode).matches()) {
                val viewModel = fragment.viewModel
                val call = ApiClient.service!!.updateReferralCode(fareDetailView.findViewById<AppCompatEditText>(R.id.edtNewReferralCode).text.toString().trim())
                // Setting the loading state before enqueue lets observers of ticketState show
                // progress before any response can arrive.
                viewModel.ticketState.value = ApiResponse().apply { setLoading() }
                call.enqueue(ApiResponseCallback(HelpTicketCallback(viewModel)))
                dialog.dismiss()
            } else {
                fragment.showSnackbar(fragment.requireView().findViewById<RelativeLayout>(R.id.rlHistory), fragment.getString(R.string.referral_code_error), SnackbarHelper.MessageType.WARNING)
            }
        }
    }
}
