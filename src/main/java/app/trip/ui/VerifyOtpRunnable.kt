/*
 * Opens VerifyOTPActivity from ProfileFragment, passing the session user's mobile number, country
 * code and OTP code, plus a from-profile flag. Request code 341 routes the result back to the
 * fragment's onActivityResult.
 */
package app.trip.ui

import android.content.Intent
import com.app.pickapp.driver.VerifyOTPActivity

class VerifyOtpRunnable(private val fragment: ProfileFragment) : Runnable {
    override fun run() {
        Intent(fragment.requireContext(), VerifyOTPActivity::class.java).run {
            putExtra("enteredMobileNumber", fragment.getSessionUser().nMobileNo)
            putExtra("KEY_COUNTRY_CODE", fragment.getSessionUser().vCountryCode)
            putExtra("KEY_VERIFICATION_CODE", fragment.getSessionUser().nMobileOTPCode)
            putExtra("KEY_FROM_PROFILE",true)
            fragment.startActivityForResult(this, 341, null)
        }
    }
}
