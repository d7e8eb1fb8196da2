/*
 * Connects the SMS receiver to the OTP screen. The pin entry view is looked up on each message, so
 * the listener holds only the activity.
 */
package app.driver.callbacks

import com.app.pickapp.driver.R
import com.app.pickapp.driver.VerifyOTPActivity
import com.app.pickapp.driver.autoreadOTP.MySMSBroadcastReceiver
import com.app.pickapp.driver.utils.PinEntryView

/**
 * Puts the code an SMS brought into the PIN entry, which then verifies it as if typed.
 */
class OtpSmsListener(private val activity: VerifyOTPActivity) : MySMSBroadcastReceiver.SmsListener {
    override fun onOtpReceived(message: String) {
        // Found by id, so the activity's content view must already be set when an SMS arrives.
        activity.findViewById<PinEntryView>(R.id.pinEntryView).setText(message)
    }

    /** No SMS came in time: the driver types the code instead. */
    override fun onTimeout() {}
}
