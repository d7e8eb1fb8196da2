/*
 * A Runnable that, when run, re-enables the login button on the given LoginActivity and opens
 * VerifyOTPActivity, passing the user's mobile number, country code and OTP code as intent extras.
 */
package app.driver.callbacks

import android.content.Intent
import android.widget.TextView
import com.app.pickapp.driver.LoginActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.VerifyOTPActivity
import com.app.pickapp.driver.models.UserModel

/**
 * Opens the OTP verification screen.
 */
class OtpNavigator(
    private val activity: LoginActivity,
    private val userModel: UserModel
) : Runnable {

    /**
     * Touches a view, so Android requires this to run on the main thread.
     */
    override fun run() {
        activity.findViewById<TextView>(R.id.btnLogin).isEnabled = true
        // VerifyOTPActivity can only find these values under exactly these extra keys.
        activity.startActivity(
            Intent(activity, VerifyOTPActivity::class.java)
                .putExtra("enteredMobileNumber", userModel.nMobileNo)
                .putExtra("KEY_COUNTRY_CODE", userModel.vCountryCode)
                .putExtra("KEY_VERIFICATION_CODE", userModel.nMobileOTPCode)
        )
    }
}
