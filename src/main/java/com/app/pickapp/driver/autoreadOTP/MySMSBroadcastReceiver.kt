/*
 * Receives the SMS Retriever broadcast and forwards its result to smsListener: success passes a
 * four-character slice of the message, and timeout calls onTimeout. The listener must be assigned
 * before the broadcast arrives, or the result is dropped.
 */
package com.app.pickapp.driver.autoreadOTP

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class MySMSBroadcastReceiver : BroadcastReceiver() {

    var smsListener: SmsListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action)
            return

        val extras = intent.extras!!
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status

        // Status codes other than SUCCESS and TIMEOUT fall through with no callback.
        when(status.statusCode) {

            CommonStatusCodes.SUCCESS -> {
                val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String

                // The OTP is read from characters 4 to 7 of the message
                if (smsListener != null) {
                    // A message shorter than eight characters makes substring throw instead of
                    // calling the listener.
                    smsListener!!.onOtpReceived(message.substring(4,8))
                }

            }

            CommonStatusCodes.TIMEOUT -> {
                smsListener?.onTimeout()
            }
        }

    }

    interface SmsListener {
        fun onOtpReceived(message : String)
        fun onTimeout()
    }
}
