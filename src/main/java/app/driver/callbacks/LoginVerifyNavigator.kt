/*
 * Runnable that moves from login to OTP verification. It re-enables the login button, opens
 * VerifyOTPActivity with the user's mobile number, country code and OTP code as extras, and then
 * finishes the login activity.
 */
package app.driver.callbacks

import android.content.Intent
import android.widget.TextView
import com.app.pickapp.driver.LoginActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.VerifyOTPActivity
import com.app.pickapp.driver.models.UserModel

class LoginVerifyNavigator(
    private val activity: LoginActivity,
    private val user: UserModel
) : Runnable {

    override fun run() {
        activity.findViewById<TextView>(R.id.btnLogin).isEnabled = true
        activity.startActivity(
            Intent(activity, VerifyOTPActivity::class.java)
                .putExtra("enteredMobileNumber", user.nMobileNo)
                .putExtra("KEY_COUNTRY_CODE", user.vCountryCode)
                .putExtra("KEY_VERIFICATION_CODE", user.nMobileOTPCode)
        )
        // Finishing removes LoginActivity from the back stack, so pressing back from verification
        // does not return here.
        activity.finish()
    }

}
