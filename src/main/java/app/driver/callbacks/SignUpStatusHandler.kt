/*
 * Handles a country-code lookup result on the sign-up screen. On success it selects the spinner
 * item whose code equals data. With no internet it anchors an error snackbar on the sign-up
 * button, and any other status does nothing.
 */
package app.driver.callbacks

import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.SignUpActivityNew

/**
 * Handles the sign-up screen's country code lookup result and network state.
 */
class SignUpStatusHandler(
    private val activity: SignUpActivityNew
) : Function3<ResponseStatus, String, String, Unit> {

    override fun invoke(status: ResponseStatus, data: String, msg: String) {
        when (status) {
            ResponseStatus.SUCCESS -> {
                // Each index in AppInfo.countries is passed straight to setSelection, so the
                // spinner must list countries in the same order. The loop stops at the first equal
                // code, and an unknown code leaves the spinner unchanged.
                for ((index, value) in AppInfo.countries.withIndex()) {
                    if (value.code == data) {
                        activity.findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).setSelection(index)
                        break
                    }
                }
            }
            ResponseStatus.NO_INTERNET -> {
                activity.showTypedMessage(
                    activity.findViewById<TextView>(R.id.btnSignUp),
                    activity.getString(R.string.no_internet),
                    SnackbarHelper.MessageType.ERROR
                )
            }
            else -> {}
        }
    }
}
