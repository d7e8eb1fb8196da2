/*
 * Runnable posted after sign-up. It opens VerifyOTPActivity with the user's mobile number, country
 * code and OTP code, plus KEY_FROM_SIGNUP set to true, and then finishes the sign-up activity.
 */
package app.driver.callbacks

import android.content.Intent
import com.app.pickapp.driver.SignUpActivityNew
import com.app.pickapp.driver.VerifyOTPActivity
import com.app.pickapp.driver.models.UserModel

class VerifyOtpNavigator(
    private val activity: SignUpActivityNew,
    private val user: UserModel
) : Runnable {

    override fun run() {
        activity.startActivity(
            Intent(activity, VerifyOTPActivity::class.java)
                .putExtra("enteredMobileNumber", user.nMobileNo)
                .putExtra("KEY_COUNTRY_CODE", user.vCountryCode)
                .putExtra("KEY_VERIFICATION_CODE", user.nMobileOTPCode)
                .putExtra("KEY_FROM_SIGNUP", true)
        )
        activity.finish()
    }

}
