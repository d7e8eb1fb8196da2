/*
 * Runs the screen where a driver enters the 4-digit code sent to their mobile number. The number
 * and country code come from intent extras, and the screen closes at once if any required extra is
 * missing. A code is submitted through AccountViewModel.verifyOtp when the button is tapped or the
 * PIN is complete, and observers on otpState and resendOtpState drive the wait dialog, the
 * messages and where the screen goes next. A countdown on the shared handler keeps the resend
 * option hidden until it runs out. An SMS Retriever receiver is started at creation and again
 * after each successful resend, and onDestroy cancels both the countdown and the receiver.
 */
package com.app.pickapp.driver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.driver.callbacks.OtpSmsListener
import app.driver.callbacks.UserTypeToken

import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.network.api.ApiResponseCallback

import app.ui.feedback.AppPreferences
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.ViewStateUtils

import app.viewmodel.ResendOtpCallback
import app.viewmodel.AccountViewModel

import com.app.pickapp.driver.autoreadOTP.MySMSBroadcastReceiver
import com.app.pickapp.driver.utils.PinEntryView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnFailureListener
import com.google.gson.Gson

import java.util.Locale

class VerifyOTPActivity : BaseActivity() {

    companion object {
        private const val ZERO = 0
    }

    /**
     * Created lazily on first use, so it only exists once onCreate touches it, after the extras
     * check has passed.
     */
    private val userAuthViewModel by lazy { ViewModelProvider(this).get(AccountViewModel::class.java) }

    private var mobileNumber: String = ""
    private var countryCode: String = ""

    private val resendTimeoutSeconds = 60
    /**
     * Counts down from resendTimeoutSeconds to -1; startResendTimer resets it before each
     * countdown.
     */
    private var secondsRemaining = 60
    /**
     * The tick reschedules whatever this field holds, so nulling it ends the chain and onDestroy
     * can cancel the pending tick through it.
     */
    private var countdownRunnable: Runnable? = null
    /**
     * Created while the activity is constructed on the main thread, so ticks run on the UI thread
     * and may touch views.
     */
    private val handler = Handler()
    /** The SMS receiver now registered on the application context, if any. */
    private var smsReceiver: MySMSBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**If extra data is missing, close the activity */
        if (intent == null || !intent.hasExtra("enteredMobileNumber") || !intent.hasExtra("KEY_COUNTRY_CODE") || !intent.hasExtra("KEY_VERIFICATION_CODE")) {
            finish()
            return
        }

        // Non-null assertions rely on the hasExtra checks above; an extra present with a null
        // value would still throw here.
        mobileNumber = intent.getStringExtra("enteredMobileNumber")!!
        countryCode = intent.getStringExtra("KEY_COUNTRY_CODE")!!
        val backendOpt = intent.getStringExtra("KEY_VERIFICATION_CODE")!!

        // The layout must be set before startResendTimer, because the first tick runs immediately
        // and looks up the timer views.
        setContentView(R.layout.activity_verify_otp)
        hideSystemUi()
        startResendTimer()

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            // getBooleanExtra defaults to false, so only an explicit true sends RESULT_OK back to
            // the caller; otherwise login is reopened.
            if (intent != null && intent.hasExtra("KEY_FROM_PROFILE") && intent.getBooleanExtra("KEY_FROM_PROFILE", false)) {
                setResult(RESULT_OK)
                finish()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }

        findViewById<RelativeLayout>(R.id.resendOTPView).visibility = View.GONE
        // The placeholder receives the country code and number joined by a single space.
        findViewById<TextView>(R.id.txtLabelSendOtp).text = String.format(getString(R.string.enter_the_4_digit_code_sent_to_1s), "$countryCode $mobileNumber")

        findViewById<TextView>(R.id.btnResendOTP).setOnClickListener {
            startResendTimer()
            val apiCall = ApiClient.service!!.resendOTP()
            // LOADING is published before the call is queued, so the observer shows the wait
            // dialog before any response can arrive.
            userAuthViewModel.resendOtpState.value = ApiResponse().apply { setLoading() }
            apiCall.enqueue(ApiResponseCallback(ResendOtpCallback(userAuthViewModel)))
        }

        findViewById<TextView>(R.id.txtContactUs).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@mail.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.type = "message/rfc822"
            // Checking for a handler first avoids the ActivityNotFoundException that startActivity
            // throws when no email app is installed.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(Intent.createChooser(intent, "Email to"))
            } else {
                Toast.makeText(this, "No Intent available to handle this action.", Toast.LENGTH_LONG).show()
            }
        }

        findViewById<TextView>(R.id.btnVerify).setOnClickListener { verifyButtonClicked() }

        // A completed PIN submits on its own, through the same path as the Verify button.
        findViewById<PinEntryView>(R.id.pinEntryView).setOnPinEnteredListener {
            verifyButtonClicked()
        }

        /**Listen otpState*/
        userAuthViewModel.otpState.observe(this) { res ->
            when (res.status) {
                // The dialog passes false, as it does for resend.
                ResponseStatus.LOADING -> {
                    showMessageDialog(getString(R.string.pls_wait), false)
                }
                ResponseStatus.SUCCESS -> {
                    dismissAlertDialog()
                    findViewById<PinEntryView>(R.id.pinEntryView).showTypedMessage(res.message, SnackbarHelper.MessageType.SUCCESS)
                    // The verified driver is signed in, as a login leaves it
                    AppPreferences.saveUserSession(this, Gson().fromJson(res.data, UserTypeToken().type))
                    // The login flag goes to the "AppPreference" file, separate from the session
                    // stored by AppPreferences.
                    getSharedPreferences("AppPreference", MODE_PRIVATE).edit().putBoolean("IS_LOGGED_IN", true).apply()

                    // The 1500 ms delay keeps the success message visible before the screen
                    // changes.
                    Handler().postDelayed({
                        runOnUiThread {
                            // When opened from the profile, the caller gets RESULT_OK; otherwise
                            // the referral step (after a sign-up) or the dashboard starts and
                            // finishAffinity removes this task's other activities, so Back cannot
                            // return to login or OTP entry.
                            if (intent?.hasExtra("KEY_FROM_PROFILE") == true &&
                                intent.getBooleanExtra("KEY_FROM_PROFILE", false)
                            ) {
                                setResult(RESULT_OK)
                                finish()
                            } else {
                                // A missing KEY_FROM_SIGNUP reads as false, so the dashboard is
                                // the default destination.
                                val next = if (intent.getBooleanExtra("KEY_FROM_SIGNUP", false)) ReferralPromoCodeActivity::class.java else MainActivity::class.java
                                startActivity(Intent(this@VerifyOTPActivity, next))
                                finishAffinity()
                            }
                        }
                    }, 1500)
                }
                ResponseStatus.ERROR -> {
                    dismissAlertDialog()
                    // Undoes disableViewTree from verifyButtonClicked so the driver can correct
                    // the code and try again.
                    ViewStateUtils.enableViewTree(this.window.decorView as ViewGroup)
                    findViewById<PinEntryView>(R.id.pinEntryView).showTypedMessage(res.message, SnackbarHelper.MessageType.ERROR)
                }
                ResponseStatus.NO_INTERNET -> {
                    // Only the view tree and dialog are restored; no message is shown for this
                    // case.
                    ViewStateUtils.enableViewTree(this.window.decorView as ViewGroup)
                    dismissAlertDialog()
                }
                ResponseStatus.SESSION_EXPIRED -> {
                    dismissAlertDialog()
                    ViewStateUtils.enableViewTree(this.window.decorView as ViewGroup)
                    logout(true)
                }
            }
        }

        /**Listen resendOtpState*/
        userAuthViewModel.resendOtpState.observe(this) { res ->
            when (res.status) {
                ResponseStatus.LOADING -> {
                    showMessageDialog(getString(R.string.pls_wait), false)
                }
                // Success shows the server message, then starts a fresh retriever for the newly
                // sent code.
                ResponseStatus.SUCCESS -> {
                    dismissAlertDialog()
                    findViewById<PinEntryView>(R.id.pinEntryView).showTypedMessage(res.message, SnackbarHelper.MessageType.SUCCESS)
                    // Fails if the response carries no OTP
                    res.data!!.asJsonObject.get("nOTP").asString
                    startSmsRetriever()
                }
                ResponseStatus.ERROR -> {
                    dismissAlertDialog()
                    ViewStateUtils.enableViewTree(this.window.decorView as ViewGroup)
                    findViewById<PinEntryView>(R.id.pinEntryView).showTypedMessage(res.message, SnackbarHelper.MessageType.ERROR)
                }
                ResponseStatus.NO_INTERNET -> {
                    ViewStateUtils.enableViewTree(this.window.decorView as ViewGroup)
                    dismissAlertDialog()
                }
                ResponseStatus.SESSION_EXPIRED -> {
                    dismissAlertDialog()
                    logout(true)
                }
            }
        }

        // Runs after both observers are attached, listening for the first code as soon as the
        // screen opens.
        startSmsRetriever()
    }

    /**
     * The keyboard is hidden and the whole window's view tree disabled before the request, so no
     * further taps reach the screen until an observer re-enables it.
     */
    private fun verifyButtonClicked() {
        /** close keyboard */
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<PinEntryView>(R.id.pinEntryView).windowToken, 0)
        ViewStateUtils.disableViewTree(this.window.decorView as ViewGroup)


        // inputValue is sent as entered; no length check happens here.
        userAuthViewModel.verifyOtp(findViewById<PinEntryView>(R.id.pinEntryView).inputValue)
    }


    /**
     * With 60 seconds, the ticks show 60, 59, … 10, 09, … 00, one per second; on the next tick
     * secondsRemaining is -1, so the timer hides and the resend view appears, about 61 seconds
     * after the start. Numbers below 10 get a leading zero.
     */
    private fun startResendTimer() {
        countdownRunnable = Runnable {
            if (secondsRemaining < 0) {
                findViewById<RelativeLayout>(R.id.resendOTPView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtResendOTP_Timer).visibility = View.GONE
                countdownRunnable = null
                return@Runnable
            }

            findViewById<TextView>(R.id.txtResendOTP_Timer).text =
                    String.format(
                            getString(R.string.resent_otp_in_00_1_s),
                            if (secondsRemaining < 10)
                                "0$secondsRemaining"
                            else
                                "$secondsRemaining", Locale.ENGLISH
                    )

            // Rescheduling goes through the field, so a null field stops further ticks.
            secondsRemaining--
            countdownRunnable?.let { handler.postDelayed(it, 1000) }
        }

        secondsRemaining = resendTimeoutSeconds
        findViewById<RelativeLayout>(R.id.resendOTPView).visibility = View.GONE
        findViewById<TextView>(R.id.txtResendOTP_Timer).visibility = View.VISIBLE
        // The first tick runs synchronously, so the timer text is filled in before the first frame
        // rather than a second later.
        countdownRunnable?.let { it.run() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending tick so it cannot reach the views after the activity is destroyed.
        countdownRunnable?.let { handler.removeCallbacks(it) }
        // Must use applicationContext, the context the receiver was registered on.
        smsReceiver?.let { applicationContext.unregisterReceiver(it) }
    }

    /*SMS Retriever*/
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(this)

        val task = client.startSmsRetriever()
        // A receiver is registered only once Play services confirms the retriever started.
        task.addOnSuccessListener {
            // Retriever started; listen for the incoming SMS
            MySMSBroadcastReceiver().apply {

                // The listener holds this activity; unregistering in onDestroy stops deliveries to
                // it afterwards.
                smsListener = OtpSmsListener(this@VerifyOTPActivity)

                val intentFilter = IntentFilter().apply {
                    addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
                }

                // SEND_PERMISSION limits delivery to senders holding the Play services SMS
                // Retriever permission; registering on the application context ties the receiver
                // to the application context rather than this activity. Play services sends it, so
                // it is exported. A resend replaces the earlier receiver, and onDestroy removes
                // the last one.
                smsReceiver?.let { applicationContext.unregisterReceiver(it) }
                ContextCompat.registerReceiver(applicationContext, this, intentFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED)
                // Kept so the next start or onDestroy can unregister this exact instance.
                smsReceiver = this
            }
        }
        // On failure only the stack trace is printed and no receiver is registered, so the code
        // must be typed by hand.
        task.addOnFailureListener(ExceptionLoggingListener)
    }

    /**
     * Holds no state, so one instance serves every retriever start.
     */
    object ExceptionLoggingListener : OnFailureListener {
        override fun onFailure(it: Exception) { it.printStackTrace() }
    }

}
