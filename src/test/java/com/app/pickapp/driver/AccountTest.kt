/*
 * Robolectric tests that run the account screens against a local test backend whose state they
 * seed and read back. Each test registers or signs in a driver straight in that state, fills
 * fields and presses buttons on activities built by Robolectric, and waits for the asynchronous
 * reply. It then checks the screen's snackbar texts or next activity together with the backend
 * record and stored preferences. Because Robolectric only records a started activity, a test
 * builds the next screen itself from the recorded intent.
 */
package com.app.pickapp.driver

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.driver.callbacks.OtpSmsListener
import app.trip.ui.SettingsFragment
import app.ui.feedback.FragmentNavigator
import com.app.pickapp.driver.autoreadOTP.MySMSBroadcastReceiver
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Account jobs as a driver runs them: log in, verify the code, reset the password, referral, log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : BackendTest() {
    /**
     * Fills both fields of a freshly built login screen and presses the button, then returns at
     * once; the caller waits for the reply itself.
     */
    private fun loginAs(mobile: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtLoginPhone).setText(mobile)
        login.findViewById<EditText>(R.id.edtLoginPassword).setText(password)
        login.findViewById<TextView>(R.id.btnLogin).press()
        return login
    }

    /**
     * Registers directly in the backend state, skipping the sign-up screens; verified decides
     * whether login leads home or to the code check.
     */
    private fun register(mobile: String, verified: Boolean) =
        state.registerDriver(mobile, "+591", "secret123", "Ana", "Lopez").apply { mobileVerified = verified }

    @Test
    fun theRightPasswordSignsInAndOpensTheHomeScreen() {
        val driver = register("72220001", true)
        val next = loginAs("72220001", "secret123").awaitNextActivity()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(prefs().getBoolean("IS_LOGGED_IN", false))
        // The stored token carries a "Bearer " prefix; without it, the token is the key under
        // which the backend's tokens map holds this driver's id.
        assertEquals(driver.id, state.tokens[prefs().getString("AUTH_TOKEN", "")!!.removePrefix("Bearer ")])
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        register("72220002", true)
        val login = loginAs("72220002", "wrong")
        waitUntil { login.snackbarTexts().isNotEmpty() }
        // Comparing the whole list also proves that no other message was shown.
        assertEquals(listOf("Invalid credentials"), login.snackbarTexts())
        assertFalse(prefs().getBoolean("IS_LOGGED_IN", false))
        // The button must be enabled again so the driver can retry.
        assertTrue(login.findViewById<TextView>(R.id.btnLogin).isEnabled)
    }

    @Test
    fun emptyFieldsShowTheirMessageAndSendNothing() {
        // An unchanged session count at the end shows that neither attempt opened a session.
        val sessions = state.tokens.size
        val login = loginAs("", "secret123")
        waitUntil { login.snackbarTexts().isNotEmpty() }
        assertEquals(listOf(login.getString(R.string.enter_valid_mob)), login.snackbarTexts())
        login.findViewById<EditText>(R.id.edtLoginPhone).setText("72220003")
        login.findViewById<EditText>(R.id.edtLoginPassword).setText("")
        login.findViewById<TextView>(R.id.btnLogin).press()
        // Checked with in rather than equality, because the earlier message may still be listed.
        waitUntil { login.getString(R.string.enter_password) in login.snackbarTexts() }
        assertEquals(sessions, state.tokens.size)
    }

    @Test
    fun anUnverifiedDriverVerifiesTheCodeFromTheSmsAndGetsIn() {
        val driver = register("72220004", false)
        val toVerify = loginAs("72220004", "secret123").awaitNextActivity()
        assertEquals(VerifyOTPActivity::class.java.name, toVerify.component!!.className)
        // The verify screen is built from the intent that login started, so it receives whatever
        // extras login passed.
        val verify = Robolectric.buildActivity(VerifyOTPActivity::class.java, toVerify).setup().get()

        // Four characters in the code field submit on their own; no button is pressed.
        verify.findViewById<EditText>(R.id.pinEntryView).setText("0000")
        waitUntil { verify.snackbarTexts().isNotEmpty() }
        assertEquals(listOf("Invalid OTP"), verify.snackbarTexts())
        assertFalse(driver.mobileVerified)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)) // resend shows once the countdown ends
        verify.findViewById<TextView>(R.id.btnResendOTP).press()
        waitUntil { "A new code was sent" in verify.snackbarTexts() }

        // The device's part: the SMS the retriever hands to the app's receiver
        val sms = Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(Bundle().apply {
            putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            // The code sits inside the message text, so the receiver has to pick it out for the
            // field to match driver.otp.
            putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> ${driver.otp} is your PickApp code")
        })
        // Cleared first so the check below sees only what the receiver wrote.
        verify.findViewById<EditText>(R.id.pinEntryView).setText("")
        // onReceive is called directly with the built intent, in place of the system broadcast.
        MySMSBroadcastReceiver().apply { smsListener = OtpSmsListener(verify) }.onReceive(verify, sms)
        assertEquals(driver.otp, verify.findViewById<EditText>(R.id.pinEntryView).text.toString())
        val next = verify.awaitNextActivity()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The backend record is now verified as well, not just the screen.
        assertTrue(driver.mobileVerified)

        // A relaunch finds the driver signed in and verified: the first fix opens the home screen
        shadowOf(appContext() as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // GPS is turned on and the location permissions are granted, both before the splash is
        // built.
        shadowOf(appContext().getSystemService(android.location.LocationManager::class.java)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        val splash = Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // The splash registers its location callback after setup, so the test waits for it before
        // delivering one fix.
        waitUntil { splash.locationCallback != null }
        splash.locationCallback!!.onLocationResult(com.google.android.gms.location.LocationResult.create(listOf(android.location.Location("gps").apply { latitude = -17.78; longitude = -63.18 })))
        assertEquals(MainActivity::class.java.name, splash.awaitNextActivity().component!!.className)
    }

    @Test
    fun forgotPasswordResetsAKnownNumberAndRefusesAnUnknownOne() {
        val driver = register("72220005", true)
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.edtForgotPassPhone).setText("72220005")
        screen.findViewById<TextView>(R.id.btnResetPassword).press()
        waitUntil { screen.snackbarTexts().isNotEmpty() }
        // The expected text reads the password from the backend record, so the test holds whatever
        // password was set.
        assertEquals(listOf("Your new password is " + driver.password), screen.snackbarTexts())

        // A new screen is used for the unknown number, so the equality check below sees only its
        // own reply.
        val other = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        other.findViewById<EditText>(R.id.edtForgotPassPhone).setText("79999999")
        other.findViewById<TextView>(R.id.btnResetPassword).press()
        waitUntil { other.snackbarTexts().isNotEmpty() }
        assertEquals(listOf("This mobile number is not registered"), other.snackbarTexts())
    }

    @Test
    fun aReferralCodeOfAnotherDriverIsAcceptedAndAnUnknownOneRefused() {
        val friend = register("72220006", true)
        // signIn creates the driver who enters a code; the friend only supplies a valid one.
        val driver = signIn(state, "72220007")
        val screen = Robolectric.buildActivity(ReferralPromoCodeActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.edAddReferralCode).setText("NOSUCHCODE")
        screen.findViewById<TextView>(R.id.btnSubmintAddreferral).press()
        waitUntil { screen.snackbarTexts().isNotEmpty() }
        assertEquals(listOf("Invalid referral code"), screen.snackbarTexts())

        screen.findViewById<EditText>(R.id.edAddReferralCode).setText(friend.referralCode)
        screen.findViewById<TextView>(R.id.btnSubmintAddreferral).press()
        // Acceptance is judged on the backend record rather than on any snackbar.
        waitUntil { driver.enteredReferralCode.isNotEmpty() }
        assertEquals(friend.referralCode, driver.enteredReferralCode)
    }

    @Test
    fun loggingOutFromSettingsRevokesTheSessionAndReturnsToLogin() {
        val driver = signIn(state, "72220008")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FragmentNavigator.replaceFragment(main, SettingsFragment(), R.id.fragment_container, true)
        // Idling lets the fragment transaction run, so the settings views, including menuLogout,
        // exist.
        shadowOf(Looper.getMainLooper()).idle()
        // Without a network the wait dialog closes and the driver stays signed in
        val network = shadowOf(appContext().getSystemService(android.net.ConnectivityManager::class.java))
        // The current network info is kept so connectivity can be restored after the offline
        // attempt.
        val connected = appContext().getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        main.findViewById<TextView>(R.id.menuLogout).press()
        // Logout asks for confirmation first, and its positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnPositive).press()
        waitUntil { main.getString(R.string.no_internet) in main.snackbarTexts() }
        // The wait dialog must not stay open after the failed attempt.
        assertFalse(app.ui.feedback.ProgressDialogHelper.progressDialog?.isShowing == true)
        network.setActiveNetworkInfo(connected)

        main.findViewById<TextView>(R.id.menuLogout).press()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnPositive).press()
        val next = main.awaitNextActivity()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // No token in the backend maps to the driver any more, so the session is revoked on the
        // server, not only locally.
        assertFalse(driver.id in state.tokens.values)
        assertFalse(prefs().getBoolean("IS_LOGGED_IN", false))
    }

    @Test
    fun aCallAnswered401LogsOutTheSameWay() {
        val driver = signIn(state, "72220009")
        // Removing the driver's sessions on the backend while the app keeps its stored token makes
        // the home screen's next call answer 401.
        state.tokens.values.removeIf(driver.id::equals)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Building the home screen is enough; no press is needed to reach login.
        val next = main.awaitNextActivity()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertFalse(prefs().getBoolean("IS_LOGGED_IN", false))
    }
}
