/*
 * Drives the sign-up screen from a LiveData stream of ApiResponse values by mapping each status to
 * UI work. LOADING shows a wait dialog. SUCCESS parses the UserModel, stores the token, the
 * session and a default language, rebuilds ApiClient, and posts VerifyOtpNavigator after 1.5
 * seconds. ERROR and NO_INTERNET re-enable the button and show an error snackbar, and
 * SESSION_EXPIRED logs out.
 */
package app.driver.callbacks

import android.os.Handler
import android.widget.TextView
import androidx.lifecycle.Observer
import app.network.api.ApiClient
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import app.ui.feedback.AppPreferences
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.SignUpActivityNew
import com.app.pickapp.driver.models.UserModel
import com.google.gson.Gson
import app.network.api.ApiResponse

class SignUpResultObserver<T>(private val activity: SignUpActivityNew) : Observer<T> {

    override fun onChanged(response: T) {
        val result = response as ApiResponse? ?: return

        when (result.status) {

            ResponseStatus.LOADING -> {
                // Every other handled status calls dismissAlertDialog to close this dialog.
                activity.showMessageDialog(activity.getString(R.string.pls_wait), false)
            }

            ResponseStatus.SUCCESS -> {
                activity.dismissAlertDialog()
                activity.showTypedMessage(activity.findViewById<TextView>(R.id.btnSignUp), result.message, SnackbarHelper.MessageType.SUCCESS)

                val user = Gson().fromJson<UserModel>(result.data, SignUpUserTypeToken().type)
                // ApiClient is reset and re-initialized only after the new token and session are
                // stored.
                AppPreferences.saveAuthToken(activity, user.vApiToken)
                AppPreferences.saveUserSession(activity, user)
                // The language is always set to the first entry of AppInfo.languages.
                AppPreferences.saveLanguageCode(activity, AppInfo.languages[0].languageCode)
                ApiClient.reset()
                ApiClient.initialize(activity)
                // The 1500 ms delay keeps the success snackbar on screen before navigating.
                // Handler() posts to the looper of the calling thread.
                Handler().postDelayed(VerifyOtpNavigator(activity, user),1500)
            }

            ResponseStatus.ERROR -> {
                // Only the failure branches re-enable the sign-up button, which lets the user
                // retry.
                activity.findViewById<TextView>(R.id.btnSignUp).isEnabled = true
                activity.dismissAlertDialog()
                activity.showTypedMessage(activity.findViewById<TextView>(R.id.btnSignUp),result.message,SnackbarHelper.MessageType.ERROR)
            }

            ResponseStatus.SESSION_EXPIRED -> {
                activity.dismissAlertDialog()
                activity.logout(true)
            }

            ResponseStatus.NO_INTERNET -> {
                activity.findViewById<TextView>(R.id.btnSignUp).isEnabled = true
                activity.dismissAlertDialog()
                activity.showTypedMessage(activity.findViewById<TextView>(R.id.btnSignUp),activity.getString(R.string.no_internet),SnackbarHelper.MessageType.ERROR)
            }

            else -> {}
        }
    }

}
