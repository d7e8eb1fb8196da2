/*
 * Startup screen that records device and app details into AppInfo, then asks ApkVersionViewModel
 * for the latest published version and routes from the result. A successful result can stop on a
 * maintenance dialog or an update dialog. Otherwise, and also when the request errors,
 * checkLoginAndNavigate chooses between login, OTP verification, location startup or MainActivity.
 * A launch carrying a push payload navigates at once, while a normal launch waits on a four-second
 * CountDownTimer whose finish runs pendingNavigation. The timer's existence also stops onResume
 * from refetching, and onDestroy cancels it.
 */
package com.app.pickapp.driver

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.driver.callbacks.AppUpdateDialogListener
import app.driver.callbacks.AppVersionTypeToken
import app.driver.callbacks.LocationUpdateHandler
import app.driver.callbacks.SplashUpdateListener

import app.network.api.ResponseStatus

import app.ui.feedback.ActionOneClickListener
import app.ui.feedback.ActionTwoClickListener
import app.ui.feedback.AppInfo
import app.ui.feedback.NegativeClickListener
import app.ui.feedback.NetworkMonitor
import app.ui.feedback.PreferenceHelper
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.capitalize

import app.viewmodel.ApkVersionViewModel

import com.app.pickapp.driver.models.AppVersionModel
import com.google.gson.Gson

import com.google.firebase.FirebaseApp

import java.util.Locale

class SplashScreen : BaseActivity() {
    /**
     * Navigation to run when the splash timer finishes; within this class it is set only on the
     * logged-out path, to open LoginActivity.
     */
    var pendingNavigation: Runnable? = null
    /**
     * Set true just before onFinish acts, and reset to false when the timer has to restart.
     */
    var timerFinished = false
    /**
     * Created only on the non-push path of checkLoginAndNavigate; while it is null, onResume keeps
     * requesting the version check.
     */
    var splashTimer: CountDownTimer? = null
    private var splashMaintenanceDialog: AlertDialog? = null
    private var updateDialog: AlertDialog? = null
    /**
     * Four seconds, used both as the timer length and as the delay before opening OTP
     * verification.
     */
    private val splashDelayMillis = 4_000L
    val logTag = "SplashScreen"
    /**
     * Created on first use in onCreate or onResume; ViewModelProvider keeps the ViewModel and its
     * LiveData across configuration changes.
     */
    private val splashVersionViewModel by lazy {
        ViewModelProvider(this@SplashScreen).get(ApkVersionViewModel::class.java)
    }

    /**
     * Runs on every resume until the routing has started, so the observer below can fire many
     * times. The isShowing guards keep a second dialog from stacking.
     */
    override fun onResume() {
        super.onResume()

        // The result arrives through apkVersionResult, which is observed in onCreate.
        if (splashTimer == null) splashVersionViewModel.fetchLatestApkVersion()
    }

    override fun onDestroy() {
        // Cancelling keeps onFinish from running pendingNavigation or restarting the timer after
        // the activity is gone.
        splashTimer?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the activity was launched on top of an existing task, it closes before any startup
        // work instead of running it again.
        if (!isTaskRoot) {
            finish()
            return
        }

        // Set device info and base URL
        AppInfo.deviceModel = run {
            // Example: manufacturer "maker", device "maker_a1", model "A1" gives "maker_a1 A1",
            // which starts with "maker" ignoring case, so only that string goes through
            // capitalize; otherwise the manufacturer is put in front.
            val manufacturer = Build.MANUFACTURER
            val model = "${Build.DEVICE} ${Build.MODEL}"
            if (model.lowercase(Locale.ENGLISH).startsWith(manufacturer.lowercase(Locale.ENGLISH))) {
                model.capitalize()
            } else {
                "${manufacturer.capitalize()} $model"
            }
        }

        AppInfo.apiBaseUrl = getString(R.string.BaseURL)

        AppInfo.appVersion = run {
            // Name and code come from separate lookups. A missing package makes the name empty and
            // the code -1, so name "2.3" with code 41 yields "2.3 (41)" and a failure yields "
            // (-1)".
            val versionName = try {
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                " : ${e.printStackTrace()} ".PrintLog()
                ""
            }
            val versionCode = try {
                packageManager.getPackageInfo(packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                " : ${e.printStackTrace()} ".PrintLog()
                -1
            }
            "$versionName ($versionCode)"
        }

        // For example, release 13 on API 33 gives "13(API Level: 33)".
        AppInfo.deviceOs = "${Build.VERSION.RELEASE}(API Level: ${Build.VERSION.SDK_INT})"

        hideSystemUi()
        FirebaseApp.initializeApp(this)

        setContentView(R.layout.activity_splash_screen1)

        // The single result handler is registered only when the LiveData has no active observer;
        // it is bound to this activity's lifecycle and is removed on destroy.
        if (!splashVersionViewModel.apkVersionResult.hasActiveObservers()) {
            splashVersionViewModel.apkVersionResult.observe(this, Observer { apiResponse ->
                if (apiResponse == null) return@Observer
                when (apiResponse.status) {
                    ResponseStatus.SUCCESS -> {

                        // The raw data is parsed with Gson into AppVersionModel, using the type
                        // from AppVersionTypeToken.
                        val appVersionModel = Gson().fromJson<AppVersionModel>(
                            apiResponse.data,
                            AppVersionTypeToken().type
                        )
                        // Maintenance flag "1" shows a non-cancelable message with all buttons
                        // hidden and starts no navigation, so the screen stays until a later
                        // result clears it.
                        if (appVersionModel.isMaintenanceMode() == "1") {
                            if (splashMaintenanceDialog?.isShowing == true) return@Observer
                            val dialogView = LayoutInflater.from(this)
                                .inflate(R.layout.dialog_confirmation_without_title, null)
                            val dialog = AlertDialog.Builder(this).create()
                            dialog.setView(dialogView)
                            splashMaintenanceDialog = dialog
                            dialogView.findViewById<TextView>(R.id.txtDialogMessage).text =
                                getString(R.string.maintenenceModeMessage)
                            splashMaintenanceDialog?.setCancelable(false)
                            splashMaintenanceDialog?.show()
                            // ColorDrawable(0) makes the dialog window background fully
                            // transparent, so only the inflated layout is visible.
                            splashMaintenanceDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                            dialogView.findViewById<LinearLayout>(R.id.buttonView).visibility =
                                View.GONE
                            dialogView.findViewById<TextView>(R.id.btnNegative).visibility =
                                View.GONE
                            dialogView.findViewById<TextView>(R.id.btnPositive).visibility =
                                View.GONE
                            splashMaintenanceDialog?.show()
                        } else {
                            // A later result without maintenance removes a maintenance dialog left
                            // from an earlier result.
                            if (splashMaintenanceDialog?.isShowing == true) {
                                splashMaintenanceDialog?.dismiss()
                            }
                            // An update dialog already on screen is left alone, and no routing
                            // starts from this result.
                            if (updateDialog?.isShowing == true) return@Observer

                            try {
                                // An update dialog is needed in two cases. The first is when
                                // isSameVersion reports that the saved and server versions differ,
                                // and the installed version is "0.0" or differs from the server.
                                // The second is when the installed version equals the server's and
                                // force update is "1". Example: saved "1.0", installed "1.1",
                                // server "1.2" meets the first case if isSameVersion reports a
                                // difference. Installed "1.2" with force "0" meets neither, so
                                // routing continues.
                                if ((!PreferenceHelper.isSameVersion(
                                        PreferenceHelper.getSavedVersion(this),
                                        appVersionModel.getVVersionName()
                                    )
                                            &&
                                            ((application as BaseApplication).versionName == "0.0"
                                                    ||
                                                    (application as BaseApplication).versionName != appVersionModel.getVVersionName()))
                                    ||
                                    ((application as BaseApplication).versionName == appVersionModel.getVVersionName()
                                            && appVersionModel.isForceUpdate() == "1")
                                ) {

                                    // Forced update: one positive button and setCancelable(false),
                                    // so back or an outside touch cannot dismiss it.
                                    if (appVersionModel.isForceUpdate() == "1") {
                                        val title = getString(R.string.updateRequired)
                                        val message = resources.getString(R.string.app_update_msg)
                                        val positiveButton = getString(R.string.goToPlayStore)
                                        val clickListener = AppUpdateDialogListener(this, appVersionModel)
                                        val dialog = AlertDialog.Builder(this).create()
                                        // Empty strings are skipped so no blank title or message
                                        // is set.
                                        if (title.isNotEmpty()) {
                                            dialog.setTitle(title)
                                        }
                                        if (message.isNotEmpty()) {
                                            dialog.setMessage(message)
                                        }
                                        dialog.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            positiveButton,
                                            ActionOneClickListener(clickListener, dialog)
                                        )
                                        updateDialog = dialog
                                        dialog.setCancelable(false)
                                    } else {
                                        val title = getString(R.string.updateRequired)
                                        val message = resources.getString(R.string.app_update_msg)
                                        val positiveButton = getString(R.string.goToPlayStore)
                                        val negativeButton = getString(R.string.cancel)
                                        val clickListener = SplashUpdateListener(this, appVersionModel)
                                        val dialog = AlertDialog.Builder(this).create()
                                        if (title.isNotEmpty()) {
                                            dialog.setTitle(title)
                                        }
                                        if (message.isNotEmpty()) {
                                            dialog.setMessage(message)
                                        }
                                        dialog.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            positiveButton,
                                            ActionTwoClickListener(clickListener, dialog)
                                        )
                                        dialog.setButton(
                                            DialogInterface.BUTTON_NEGATIVE,
                                            negativeButton,
                                            NegativeClickListener(clickListener, dialog)
                                        )
                                        updateDialog = dialog
                                        dialog.setCancelable(true)
                                    }
                                    // Navigation does not start here; the listeners given to the
                                    // dialog receive this activity and the version model.
                                    updateDialog?.show()
                                    return@Observer
                                }
                                // Reached only when no update dialog is needed; any exception in
                                // this block is only logged.
                                checkLoginAndNavigate()
                            } catch (e: Exception) {
                                "showAppUpdateAlert_IfRequired : $e".PrintLog()
                            }
                        }
                    }

                    // A failed version check does not block startup; routing proceeds as if no
                    // update were needed.
                    ResponseStatus.ERROR -> {
                        checkLoginAndNavigate()
                    }

                    // Without a connection, a long toast is shown and the whole task is closed.
                    ResponseStatus.NO_INTERNET -> {
                        val message = getString(R.string.no_internet)
                        showToastLong(message)
                        finishAffinity()
                    }

                    else -> {

                    }
                }
            })
        }

        // When the base URL contains one of these two markers, it is shown in a long toast at
        // startup.
        if (getString(R.string.BaseURL).contains("demo-host.example")) {
            showToastLong("Base URL : ${getString(R.string.BaseURL)}")

        }

        if (getString(R.string.BaseURL).contains("staging")) {
            showToastLong("Base URL : ${getString(R.string.BaseURL)}")

        }
    }

    /**
     * Routes after the version check. A launch whose extras hold "nPushType" navigates immediately
     * and returns. Any other launch starts the splash timer and then decides by the saved login
     * flag in "AppPreference". The choice goes to pendingNavigation, a delayed handler or the
     * location callback.
     */
    fun checkLoginAndNavigate() {
        if (intent != null && intent.extras != null) {
            if (intent.extras!!.containsKey("nPushType")) {
                // The preferences are published through PreferenceHolder before being read here.
                val preferences = getSharedPreferences("AppPreference", MODE_PRIVATE)
                PreferenceHolder.preferences = preferences
                if (preferences.getBoolean("IS_LOGGED_IN", false)) {
                    // Logged-in users need a connection; without one the task closes.
                    if (!NetworkMonitor.isNetworkConnected(this)) {
                        val message = getString(R.string.no_internet)
                        showToastLong(message)
                        finishAffinity()
                        return
                    }

                    // If ensureLocationEnabled returns false, nothing navigates here; 346 is the
                    // request code that onActivityResult later checks.
                    if (ensureLocationEnabled(346)) {
                        // Fixes from this start go to LocationIgnorer, which drops them, and
                        // MainActivity opens right after.
                        startLocationUpdates(false, true, LocationIgnorer)
                        val mainIntent = Intent(this@SplashScreen, MainActivity::class.java)
                        if (intent.extras != null)
                            // All launch extras, including the push data, are forwarded as one
                            // Bundle.
                            mainIntent.putExtra(
                                "notificationDataBundle",
                                intent.extras
                            )

                        startActivity(mainIntent)
                        finish()
                    }
                } else {
                    val loginIntent = Intent(this@SplashScreen, LoginActivity::class.java)
                    startActivity(loginIntent)
                    finish()
                }
                // The push route never creates splashTimer, so onResume keeps requesting the
                // version check while this activity stays shown.
                return
            }
        }

        // Prevent multiple SplashScreen instances
        if (!isTaskRoot) {
            finish()
            return
        }
        // The timer ticks every second but onTick does nothing; only onFinish matters, about four
        // seconds after start.
        splashTimer = object : CountDownTimer(splashDelayMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                timerFinished = true
                // Example: when logged out, pendingNavigation is the login Runnable, so login
                // opens at about 4 s; if it is still null, the timer runs another 4 s cycle.
                if (pendingNavigation != null) {
                    pendingNavigation?.run()
                } else {
                    // Restart timer if navigation hasn't been prepared yet
                    splashTimer?.start()
                    timerFinished = false
                }
            }
        }
        // onFinish is delivered through this thread's message queue, so it cannot run before this
        // method returns and the assignments below are done.
        splashTimer?.start()

        val preferences = getSharedPreferences("AppPreference", MODE_PRIVATE)
        PreferenceHolder.preferences = preferences

        if (preferences.getBoolean("IS_LOGGED_IN", false)) {
            if (!NetworkMonitor.isNetworkConnected(this)) {
                val message = getString(R.string.no_internet)
                showToastLong(message)
                finishAffinity()
                return
            }

            // Flag "0" sends the user to OTP verification after the same four-second delay,
            // carrying the mobile number, country code and verification code.
            if (getUserModel().isMobileVerified == "0") {

                val message = getString(R.string.pls_verify_mob_number)
                showTypedMessage(window.decorView, message, SnackbarHelper.MessageType.WARNING)

                // This path schedules its own navigation and leaves pendingNavigation null, so the
                // splash timer keeps restarting until finish leads to onDestroy.
                Handler().postDelayed(Runnable {
                    startActivity(
                        Intent(this, VerifyOTPActivity::class.java)
                            .putExtra(
                                "enteredMobileNumber",
                                getUserModel().nMobileNo
                            )
                            .putExtra(
                                "KEY_COUNTRY_CODE",
                                getUserModel().vCountryCode
                            )
                            .putExtra(
                                "KEY_VERIFICATION_CODE",
                                getUserModel().nMobileOTPCode
                            )
                    )
                    finish()
                }, splashDelayMillis)
            } else {
                // Verified users get location updates through LocationUpdateHandler, which
                // receives this activity; any exception from starting them is printed and
                // swallowed.
                if (ensureLocationEnabled(346)) {
                    try {
                        startLocationUpdates(
                            true,
                            false,
                            LocationUpdateHandler(this@SplashScreen)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            // Not logged in: login opens when the timer finishes rather than immediately.
            pendingNavigation = Runnable {
                startActivity(Intent(this@SplashScreen, LoginActivity::class.java))
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 346 matches the ensureLocationEnabled calls. Location is checked again and,
        // if enabled, updates start with the same arguments as the verified logged-in path.
        if (requestCode == 346) {
            if (ensureLocationEnabled(346)) {
                try {
                    startLocationUpdates(true, false, LocationUpdateHandler(this@SplashScreen))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}

/** Writes this text to the debug log. */
fun String.PrintLog() {
    // The tag is always "SplashScreen" regardless of the calling class, and logging is at debug
    // level.
    Log.d("SplashScreen", this)
}
