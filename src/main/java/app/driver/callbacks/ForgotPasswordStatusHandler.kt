/*
 * Reacts to a request status on the forgot-password screen. On success the returned data is a
 * country code whose entry is selected in the country-code spinner. With no connection an error
 * snackbar appears anchored on the back button, and other statuses are ignored.
 */
package app.driver.callbacks

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatSpinner
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.ForgotPasswordActivity
import com.app.pickapp.driver.R

class ForgotPasswordStatusHandler(private val activity: ForgotPasswordActivity) : (ResponseStatus, String, String) -> (Unit) {

    override fun invoke(apiResponseStatus: ResponseStatus, data: String, errorMsg: String) {

        when(apiResponseStatus) {

            ResponseStatus.SUCCESS -> {

                val countries = AppInfo.countries

                // The list index is used directly as the spinner position, and only the first
                // match is selected. If no code matches, the selection stays as it was.
                for (index in countries.indices)
                    if (countries[index].code == data) {
                        (activity.findViewById<View>(R.id.spinnerCountryCode) as AppCompatSpinner).setSelection(index)
                        break
                    }
            }

            ResponseStatus.NO_INTERNET -> {
                activity.showTypedMessage(activity.findViewById<View>(R.id.btnBack) as ImageView, activity.getString(R.string.no_internet),
                    SnackbarHelper.MessageType.ERROR)
            }

            else -> {}
        }

    }

}
