/*
 * Serves as the base screen that other activities extend, setting up language, window style, the
 * push token, app version checks and location tracking. attachBaseContext applies the saved
 * language before anything else runs, and onCreate then styles the window, stores the push token
 * and watches the version result to show a maintenance or update dialog or to run a deferred
 * action. Location runs on two paths that start only after ensureBackgroundLocation and a provider
 * check: fused updates delivered to a lambda, and a foreground service. The flags and listener
 * kept in fields let onActivityResult resume that work when the user returns from location
 * settings with request code 340. PreferenceHolder.preferences is reassigned from the
 * "AppPreference" file before each read or write.
 */
package com.app.pickapp.driver

import androidx.appcompat.widget.Toolbar
import app.driver.callbacks.AppVersionTypeToken
import app.driver.callbacks.ForegroundServiceStarter
import app.driver.callbacks.LastLocationTaskListener
import app.driver.callbacks.LocationSettingsListener
import app.driver.callbacks.LocationUpdateCallback
import app.driver.callbacks.StoreUpdateListener
import app.driver.callbacks.VersionUpdateListener
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ResponseStatus

import app.ui.feedback.ActionOneClickListener
import app.ui.feedback.ActionTwoClickListener
import app.ui.feedback.AppInfo
import app.ui.feedback.AppPreferences
import app.ui.feedback.DateFormatter
import app.ui.feedback.NegativeClickListener
import app.ui.feedback.PreferenceHelper
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.ProgressDialogHelper
import app.ui.feedback.SnackbarHelper

import app.viewmodel.ApkVersionViewModel

import com.app.pickapp.driver.locationService.LocationUpdateService
import com.app.pickapp.driver.models.AppVersionModel
import com.app.pickapp.driver.models.UserModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import java.util.Locale

open class BaseActivity : PermissionActivity() {


    val TAG = "BaseActivity"
    /**
     * Lazily created on first access and scoped to this activity by ViewModelProvider(this);
     * onCreate touches it first when it checks for observers.
     */
    val apkVersionViewModel: ApkVersionViewModel by lazy {
        ViewModelProvider(this).get(ApkVersionViewModel::class.java)
    }

    /**
     * Set by the fused path of startLocationUpdates; stopLocationUpdates nulls only the callback,
     * so the client and request stay assigned until the next start replaces them.
     */
    var locationRequest: LocationRequest? = null
    var fusedLocationClient: FusedLocationProviderClient? = null
    var locationCallback: LocationCallback? = null
    /**
     * Non-null once a service start has been requested from this instance; stopLocationService
     * calls stopService only when this is set.
     */
    var serviceIntent: Intent? = null
    /**
     * In this class it is only compared with null, together with isServiceRunning, to decide
     * whether a service start is needed.
     */
    var locationService: LocationUpdateService? = null
    var maintenanceDialog: AlertDialog? = null
    var appUpdateDialog: AlertDialog? = null
    /**
     * Runs once and is cleared only when the version check finds no update is needed; it stays
     * pending while a maintenance or update dialog is up or when the response is not SUCCESS.
     */
    var pendingAction: Runnable? = null
    var gpsDialog: AlertDialog? = null
    /**
     * True while ensureBackgroundLocation is pending; a second startLocationUpdates call during
     * that time still stores its listener and flags, which the pending callback then reads through
     * this.
     */
    var isLocationRequesting = false
    /**
     * These two flags and locationListener record what was last requested so onActivityResult can
     * restart the same work after the settings screen.
     */
    var isFusedLocationEnabled = false
    var isServiceLocationEnabled = false
    var locationListener: ((Location) -> Unit)? = null
    /**
     * 5000 ms between fused updates; fastestInterval below is half of that, 2500 ms.
     */
    val updateInterval = 5000L
    val fastestInterval = updateInterval / 2


    /**
     * Runs before onCreate, so the locale chosen here applies to every string and layout this
     * activity loads.
     */
    override fun attachBaseContext(newBase: Context) {
        val currentLang =
            AppInfo.languages[0].languageCode // agar save nahi hai to hardcode default
        // Assigned here because nothing earlier in this activity's life has set
        // PreferenceHolder.preferences yet.
        PreferenceHolder.preferences = newBase.getSharedPreferences(
            "AppPreference",
            Context.MODE_PRIVATE
        )
        // If APK_LANGUAGE_CODE was never saved, the first entry of AppInfo.languages is used.
        val language = PreferenceHolder.preferences!!.getString(
            "APK_LANGUAGE_CODE",
            currentLang
        )!!

        PreferenceHolder.preferences =
            newBase.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        // Writing the value back means the key is present after the first launch, even when it
        // only held the default.
        PreferenceHolder.preferences!!.edit().putString("APK_LANGUAGE_CODE", language).apply()
        AppInfo.languageCode = language
        // DateFormatter, the JVM default locale and the resource configuration below all receive
        // the same language so text and dates match.
        DateFormatter.locale = Locale(language)
        val locale = Locale(language)
        Locale.setDefault(locale)

        // A copy is changed so that newBase's own configuration stays as it was; the context
        // created from it is what super receives.
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(locale)
        val context = newBase.createConfigurationContext(configuration)

        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together these lines draw the layout under a transparent status bar;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        // Every subclass is locked to portrait and keeps the screen on while visible.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // ApiClient is built only when it has no service yet, so opening further screens does not
        // rebuild it.
        if (ApiClient.service == null) {
            ApiClient.initialize(this)
        }

        // The token arrives asynchronously; on failure nothing is stored and ApiClient is left as
        // it was.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->

                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result!!

                PreferenceHolder.preferences =
                    getSharedPreferences(
                        "AppPreference",
                        MODE_PRIVATE
                    )
                PreferenceHolder.preferences!!.edit().putString("PUSH_TOKEN", token).apply()
                // Initialization runs again only after PUSH_TOKEN has been written, so it happens
                // after the token is in preferences.
                ApiClient.initialize(this)
            })

        // Turns off autofill for this window and all its descendants on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.decorView.importantForAutofill =
                View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        // Registers the observer only when none is active; non-SUCCESS results fall through to the
        // empty else branch.
        if (!apkVersionViewModel.apkVersionResult.hasActiveObservers()) {
            apkVersionViewModel.apkVersionResult.observe(this, Observer { result: Any? ->
                val response = result as ApiResponse?
                when (response?.status) {
                    // The JSON in response.data is parsed with AppVersionTypeToken's type;
                    // maintenance and force-update flags are compared as the string "1".
                    ResponseStatus.SUCCESS -> {
                        //1. Convert json to model
                        val model: AppVersionModel =
                            Gson().fromJson<AppVersionModel>(
                                response!!.data, AppVersionTypeToken().type
                            )
                        //2. check api status
                        if (model.isMaintenanceMode() == "1") {
                            // A repeated maintenance result while the dialog is showing does
                            // nothing, so dialogs never stack.
                            if (maintenanceDialog != null && maintenanceDialog!!.isShowing) {
                                return@Observer
                            }
                            // Inflate the dialog layout
                            val binding: View =
                                LayoutInflater.from(this)
                                    .inflate(
                                        R.layout.dialog_confirmation_without_title,
                                        null
                                    )
                            // The dialog cannot be cancelled and all its buttons are hidden below,
                            // so the user cannot close it; only a later non-maintenance result
                            // dismisses it.
                            maintenanceDialog =
                                AlertDialog.Builder(this).create().apply {
                                    setView(binding) // Use the inflated layout as the dialog content
                                }

                            // Set the maintenance message
                            val dialogMessage: TextView =
                                binding.findViewById<TextView>(R.id.txtDialogMessage)
                            dialogMessage.text = getString(R.string.maintenenceModeMessage)

                            maintenanceDialog?.setCancelable(false)
                            // Show the dialog
                            maintenanceDialog?.show()
                            // Transparent window background
                            maintenanceDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                            // The inflated view is the dialog's content, so hiding its buttons
                            // after show still takes effect.
                            val buttonView =
                                binding.findViewById<LinearLayout>(R.id.buttonView)
                            buttonView.visibility = View.GONE
                            val btnNegative = binding.findViewById<TextView>(R.id.btnNegative)
                            val btnPositive = binding.findViewById<TextView>(R.id.btnPositive)
                            btnNegative.visibility = View.GONE
                            btnPositive.visibility = View.GONE

                            // Show the dialog
                            maintenanceDialog?.show()
                        } else {

                            // Leaving maintenance mode dismisses the blocking dialog before the
                            // update check runs.
                            if (maintenanceDialog != null && maintenanceDialog!!.isShowing)
                                maintenanceDialog?.dismiss()

                            // Only one update dialog is shown at a time; pendingAction stays
                            // pending while it is up.
                            if (appUpdateDialog != null && appUpdateDialog!!.isShowing)
                                return@Observer

                            // Any exception in the check, including the cast of application to
                            // BaseApplication, is swallowed, so neither a dialog nor pendingAction
                            // runs.
                            try {
                                // The dialog shows if the stored version is not the same as the
                                // remote one and the installed versionName is "0.0" or differs
                                // from it, or if versionName equals the remote version and force
                                // update is "1". Example: installed "1.2", remote "1.3", stored
                                // version not the same gives an update dialog; installed "1.3",
                                // remote "1.3", force "0" gives none, so pendingAction runs.
                                if ((!PreferenceHelper.isSameVersion(
                                        PreferenceHelper.getAppVersion(
                                            this
                                        ),
                                        model.getVVersionName()
                                    ) && ((application as BaseApplication).versionName == "0.0" || (application as BaseApplication).versionName != model.getVVersionName()))
                                    || ((application as BaseApplication).versionName == model.getVVersionName() && model.isForceUpdate() == "1")
                                ) {
                                    //3. set title and message based on force update
                                    if (model.isForceUpdate() == "1") {
                                        // Forced update: one positive button whose click goes
                                        // through ActionOneClickListener to StoreUpdateListener,
                                        // and the dialog is not cancellable.
                                        val title: CharSequence = getString(R.string.updateRequired)
                                        val message: CharSequence =
                                            this.resources.getString(R.string.app_update_msg)
                                        val buttonOk: CharSequence =
                                            getString(R.string.goToPlayStore)
                                        val playRatingDialogCallbacks =
                                            StoreUpdateListener(this, model)

                                        val dialog = AlertDialog.Builder(this).create()
                                        //set title and description
                                        if (title.isNotEmpty())
                                            // Title and message are set only when the resource
                                            // string is not empty.
                                            dialog.setTitle(title)
                                        if (message.isNotEmpty())
                                            dialog.setMessage(message)
                                        val clickListener = ActionOneClickListener(
                                            playRatingDialogCallbacks,
                                            dialog
                                        )
                                        dialog.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            buttonOk,
                                            clickListener
                                        )
                                        // Stored before show so the isShowing check above catches
                                        // a repeated result.
                                        appUpdateDialog = dialog
                                        dialog.setCancelable(false)
                                    } else {
                                        // Optional update: positive and negative buttons share one
                                        // VersionUpdateListener, and the dialog can be cancelled.
                                        val title: CharSequence = getString(R.string.updateRequired)
                                        val message: CharSequence =
                                            this.resources.getString(R.string.app_update_msg)
                                        val buttonOk: CharSequence =
                                            getString(R.string.goToPlayStore)
                                        val buttonCancel: CharSequence = getString(R.string.cancel)
                                        val playRatingDialogCallbacks =
                                            VersionUpdateListener(this, model)

                                        val dialog = AlertDialog.Builder(this).create()
                                        if (title!!.isNotEmpty())
                                            dialog.setTitle(title)
                                        if (message!!.isNotEmpty())
                                            dialog.setMessage(message)
                                        val clickListener = ActionTwoClickListener(
                                            playRatingDialogCallbacks,
                                            dialog
                                        )

                                        dialog.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            buttonOk,
                                            clickListener
                                        )
                                        dialog.setButton(
                                            DialogInterface.BUTTON_NEGATIVE,
                                            buttonCancel,
                                            NegativeClickListener(
                                                playRatingDialogCallbacks,
                                                dialog
                                            )
                                        )

                                        appUpdateDialog = dialog
                                        appUpdateDialog?.setCancelable(true)
                                    }

                                    // Shows whichever dialog the branch above built.
                                    appUpdateDialog?.show()

                                } else {
                                    // Runs the deferred action once and clears it, so a later
                                    // result cannot run it again.
                                    pendingAction?.run()
                                    pendingAction = null
                                }
                            } catch (e: Exception) {
                                // A failed update check leaves the screen as it is
                            }
                        }

                    }

                    else -> {
                    }
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Hides the keyboard, closes any progress dialog and removes fused updates; a running location
     * service is stopped only by logout or stopLocationService.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Acquiring InputMethodManager object
        val view = window.decorView
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // closing SoftKeyboard
        imm.hideSoftInputFromWindow(view.windowToken, 0)

        dismissAlertDialog()
        stopLocationUpdates()
    }

    fun applyEnterExitAnimation() {
        // Meant to be called right after startActivity or finish so the transition uses these
        // animations.
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Applies only on API 23 and later.
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    fun showSystemUi() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
    }

    fun hideSystemUi() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    /**
     * Reads the stored session through AppPreferences each time it is called.
     */
    fun getUserModel(): UserModel = AppPreferences.getUserSession(this)

    fun showToastShort(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToastLong(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    fun showMessageDialog(msg: String, isCancellable: Boolean) {
        // Shown with an empty title; close it with dismissAlertDialog.
        ProgressDialogHelper.showProgress(this, "", msg, isCancellable)
    }

    /**
     * Dismisses the shared progress dialog if it is showing and nulls it; with nothing shown it
     * does nothing.
     */
    fun dismissAlertDialog() {
        if (ProgressDialogHelper.progressDialog != null) {
            if (ProgressDialogHelper.progressDialog!!.isShowing)
                ProgressDialogHelper.progressDialog!!.dismiss()
            ProgressDialogHelper.progressDialog = null
        }
    }

    fun showTypedMessage(
        view: View,
        msg: String,
        type: SnackbarHelper.MessageType
    ) {
        // Types other than SUCCESS, WARNING and ERROR show nothing.
        when (type) {
            SnackbarHelper.MessageType.SUCCESS -> SnackbarHelper.showSuccess(
                this,
                view,
                msg
            )

            SnackbarHelper.MessageType.WARNING -> SnackbarHelper.showWarning(
                this,
                view,
                msg
            )

            SnackbarHelper.MessageType.ERROR -> SnackbarHelper.showError(
                this,
                view,
                msg
            )

            else -> {
            }
        }
    }

    /** Makes [toolbar] this screen's action bar, with a back arrow that goes back. */
    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /** The same message, anchored at this view. */
    @JvmName("showTypedMessageOnView")
    fun View.showTypedMessage(msg: String?, type: SnackbarHelper.MessageType) = showTypedMessage(this, msg ?: "", type)

    /**
     * Closes the progress dialog, stops fused updates and the service, cancels notifications and
     * clears preferences before leaving, so nothing from the old session carries over.
     */
    fun logout(isSessionExpire: Boolean) {

        dismissAlertDialog()
        if (isSessionExpire) showToastShort("Session expired. Please Login again!")
        stopLocationUpdates()
        stopLocationService()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        PreferenceHolder.preferences =
            getSharedPreferences(
                "AppPreference",
                MODE_PRIVATE
            )
        // This clears every key, including APK_LANGUAGE_CODE and PUSH_TOKEN. The next
        // attachBaseContext therefore falls back to the first language in AppInfo.languages.
        PreferenceHolder.preferences!!.edit().clear().apply()
        // FLAG_ACTIVITY_NEW_TASK with CLEAR_TASK removes every other activity in the task, so back
        // cannot return to a signed-in screen.
        finish()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Matches on the class name; Int.MAX_VALUE puts no limit on how many running services are
     * checked.
     */
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true if either the GPS or the network provider is on. Otherwise it shows one
     * non-cancellable dialog, not rebuilt while already showing, hands requestCode to
     * LocationSettingsListener and returns false; onActivityResult handles code 340, the code
     * startLocationUpdates passes.
     */
    fun ensureLocationEnabled(requestCode: Int): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkProviderEnabled =
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            // GPS is disabled, show the dialog to prompt the user to enable it

            if (gpsDialog == null || !gpsDialog!!.isShowing) {
                gpsDialog = AlertDialog.Builder(this, R.style.DialogTheme)
                    .setTitle(getString(R.string.gps_disabled))
                    .setMessage(getString(R.string.gps_required))
                    .setPositiveButton(
                        getString(R.string.enable_gps),
                        LocationSettingsListener(
                            this,
                            requestCode
                        )
                    )
                    .setCancelable(false)
                    .create()
                gpsDialog?.show()
            }

            return false
        }
        return true
    }

    /**
     * Stores the listener and flags first, then waits for ensureBackgroundLocation and the
     * provider check before starting the fused path, the service path or both.
     */
    fun startLocationUpdates(
        isFusedLocationEnabled: Boolean, isServiceLocationEnabled: Boolean,
        onLocationChanged: (Location) -> Unit
    ) {
        locationListener = onLocationChanged
        this.isFusedLocationEnabled = isFusedLocationEnabled
        this.isServiceLocationEnabled = isServiceLocationEnabled
        // A call made while a request is pending returns here; the pending callback still uses the
        // flags just stored.
        if (isLocationRequesting) {
            return
        }
        isLocationRequesting = true
        // The flag is cleared inside the callback, so a new start is possible once the permission
        // flow ends, granted or not.
        ensureBackgroundLocation { foregroundPermissionGranted ->
            isLocationRequesting = false
            // 340: request code that onActivityResult checks for the location settings
            if (foregroundPermissionGranted && ensureLocationEnabled(340)) {
                if (this.isFusedLocationEnabled) {
                    // Remove any earlier location request to avoid a duplicate registration
                    stopLocationUpdates()
                    // A new client and callback are created on each start, after
                    // stopLocationUpdates has removed the old callback.
                    fusedLocationClient = FusedLocationProviderClient(this)
                    locationCallback = LocationUpdateCallback(this, onLocationChanged)

                    // Requests high-accuracy updates every 5000 ms, accepting them as often as
                    // every 2500 ms.
                    locationRequest = LocationRequest().apply {
                        interval = updateInterval
                        fastestInterval = this@BaseActivity.fastestInterval
                        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    }
                    try {
                        // Updates are requested only on a thread with a Looper; without one this
                        // step is skipped, but lastLocation below is still queried.
                        Looper.myLooper()?.let {
                            fusedLocationClient?.requestLocationUpdates(
                                locationRequest!!,
                                locationCallback!!,
                                it
                            )
                        }

                        // The last known location is delivered to the same lambda, giving a fix
                        // before the first periodic update.
                        fusedLocationClient!!.lastLocation.addOnCompleteListener(
                            LastLocationTaskListener(
                                this,
                                onLocationChanged
                            )
                        )
                    } catch (e: SecurityException) {
                        // A missing location permission raises SecurityException here; it is
                        // printed and no updates start.
                        e.printStackTrace()
                    }
                }

                // The service is started only if this instance has not tracked one or none is
                // running.
                if (this.isServiceLocationEnabled) {
                    // ✅ Already running? Then skip to avoid duplicate
                    if (locationService == null || !isServiceRunning(
                            LocationUpdateService::class.java
                        )
                    ) {
                        locationService = LocationUpdateService()
                        serviceIntent = Intent(this, LocationUpdateService::class.java)
                        // ensureBackgroundLocation is asked again, with ForegroundServiceStarter
                        // as the callback.
                        ensureBackgroundLocation(
                            ForegroundServiceStarter(this)
                        )
                    }
                }
            }
        }
    }

    fun stopLocationService() {
        PreferenceHolder.preferences =
            this.getSharedPreferences(
                "AppPreference",
                MODE_PRIVATE
            )
        // edit from androidx.core applies asynchronously by default.
        PreferenceHolder.preferences!!.edit {
            putBoolean(
                "IS_LOCATION_SERVICE_RUNNING",
                false
            )
        }
        // Cleared so that a later code 340 result does not start the service again.
        isServiceLocationEnabled = false
        if (serviceIntent != null)
            this.stopService(serviceIntent!!)
    }

    /**
     * Nulling locationListener means a later code 340 result will not restart fused updates.
     */
    fun stopLocationUpdates() {
        locationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) } // Stop receiving updates
        locationListener = null
        locationCallback = null
    }

    /**
     * Request code 340 starts what startLocationUpdates asked for after the user returns from the
     * location settings: the fused updates (with the service when asked), or the background
     * service alone. resultCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 340 is handled; other request codes go to super only.
        when (requestCode) {
            340 -> {
                if (isFusedLocationEnabled) {
                    // Restarts through startLocationUpdates, which checks the permission and
                    // providers again and shows the GPS dialog again if they are still off.
                    locationListener?.let { startLocationUpdates(true, isServiceLocationEnabled, it) }
                } else if (isServiceLocationEnabled && (locationService == null || !isServiceRunning(
                        LocationUpdateService::class.java
                    ))
                ) {
                    // Same service start as in startLocationUpdates, used when only the service
                    // was requested.
                    locationService = LocationUpdateService()
                    serviceIntent = Intent(this, LocationUpdateService::class.java)
                    ensureBackgroundLocation(
                        ForegroundServiceStarter(this)
                    )
                }
            }
        }
    }

}
