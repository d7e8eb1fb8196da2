/*
 * Handles a country-code lookup result on the login screen. On success it selects the spinner
 * entry whose code equals the returned data. With no internet it shows an error snackbar on the
 * login button, and other statuses are ignored.
 */
package app.driver.callbacks

import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.LoginActivity
import com.app.pickapp.driver.R

/**
 * Handles the login screen's country code lookup result and network state.
 */
class LoginStatusHandler(
    private val activity: LoginActivity
) : Function3<ResponseStatus, String, String, Unit> {

    override fun invoke(status: ResponseStatus, data: String, msg: String) {
        when (status) {
            ResponseStatus.SUCCESS -> {
                // The position in AppInfo.countries is used as the spinner position, so the
                // spinner's items must be in that same order. The first matching code wins, and if
                // nothing matches the selection stays as it was.
                for ((index, value) in AppInfo.countries.withIndex()) {
                    if (value.code == data) {
                        activity.findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).setSelection(index)
                        break
                    }
                }
            }
            ResponseStatus.NO_INTERNET -> {
                activity.showTypedMessage(
                    activity.findViewById<TextView>(R.id.btnLogin),
                    activity.getString(R.string.no_internet),
                    SnackbarHelper.MessageType.ERROR
                )
            }
            else -> {}
        }
    }
}
