/*
 * Runs the driver app's main screen, which shows one feature screen at a time in a single fragment
 * container. The screen is chosen from a side drawer menu or from push data. Push bundles can
 * arrive in three ways: in the launch intent, in a new intent, or through a local broadcast
 * received while the screen is resumed. All three feed handleNotificationIntent, which picks a
 * fragment, dialog or activity from the nPushType string. The account view model's LiveData drives
 * logout and refreshes the drawer header from the stored profile. On create it also queries Play
 * in-app updates, and back presses are resolved by drawer state, the current fragment and a two
 * second double-press window.
 */
package com.app.pickapp.driver

import app.driver.callbacks.EmergencyCallClickListener
import app.driver.callbacks.ExitHelper
import app.driver.callbacks.HomeNavigationResponseHandler
import app.driver.callbacks.InstallUpdateSnackbarAction
import app.driver.callbacks.NewTripDialogClickListener
import app.driver.callbacks.MainBackStackListener
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.adapter.SideMenuAdapter
import app.network.api.ApiClient
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.trip.ui.AboutUsFragment
import app.trip.ui.ChangePasswordFragment
import app.trip.ui.EarningFragment
import app.trip.ui.FaqFragment
import app.trip.ui.HeatMapFragment
import app.trip.ui.HomeFragment
import app.trip.ui.PrivacyPolicyFragment
import app.trip.ui.ProfileFragment
import app.trip.ui.QuestEarningFragment
import app.trip.ui.RatingReviewsFragment
import app.trip.ui.ReferralRewardsFragment
import app.trip.ui.SettingsFragment
import app.trip.ui.SupportFragment
import app.trip.ui.TermsAndConditionsFragment
import app.trip.ui.TripDetailFragment
import app.trip.ui.TripHistoryFragment
import com.app.pickapp.driver.models.OngoingTripModel
import com.app.pickapp.driver.models.SideMenuModel
import com.app.pickapp.driver.models.UserModel
import app.ui.feedback.AppPreferences
import app.ui.feedback.FragmentNavigator
import app.ui.feedback.ImageDownloader
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.AccountViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import java.util.Locale

class MainActivity : BaseActivity() {

    /**
     * Set by the first back press on Home or on an ongoing trip screen, and cleared 2000 ms later
     * by a posted handler. A second press inside that window finishes the activity and exits the
     * app.
     */
    var backPressedOnce = false
    /**
     * True only when launched with an ongoing trip model. It changes how the Home menu item and
     * back presses behave. Only the Home menu branch sets it back to false, and only when no trip
     * detail fragment is found by tag.
     */
    var isOngoingTrip = false
    /**
     * Filled only when the launch intent carries a marker URL and the download reports success;
     * otherwise it stays null.
     */
    var carMarkerBitmap : Bitmap? = null
    /**
     * Stays empty unless the launch intent carried KEY_CAR_MARKER_URL.
     */
    var carMarkerUrl = ""
    /**
     * Kept so that a repeated cancel push can dismiss the previous dialog first, and so that a
     * successful logout can close it.
     */
    var tripCancelDialog: AlertDialog? = null
    /**
     * Kept so that a second new-trip push does not stack another dialog while one is still
     * showing.
     */
    var newTripDialog: AlertDialog? = null
    companion object {
        const val DEFAULT_ID = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared holder is filled here before any use below, which
        // relies on it through !!.
        PreferenceHolder.preferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        val pref: SharedPreferences = PreferenceHolder.preferences!!
        // Writes true under IS_LOCATION_SERVICE_RUNNING on every creation, whether or not location
        // updates are started further down.
        pref.edit().putBoolean("IS_LOCATION_SERVICE_RUNNING", true).apply()
        // The synthetic view properties used below (toolbar, navigationView, rvMenu, txtAppVersion
        // and the others) only resolve after the layout is set, so this call must come before
        // them.
        setContentView(R.layout.activity_main)
        changeStatusBarColor()
        showSystemUi()
        setSupportActionBar(toolbar)
        // The screen starts with the drawer toggle icon; setBackNavigationIcon later swaps it for
        // a back arrow that pops the stack.
        setMenuNavigationIcon()

        // The side menu takes three quarters of the screen width
        val widthPixels = resources.displayMetrics.widthPixels
        val navigationParams = navigationView.layoutParams as DrawerLayout.LayoutParams
        // Example: a screen 1080 px wide gives 1080 × 0.75 = 810 px for the drawer.
        navigationParams.width = (widthPixels * 0.75F).toInt()
        navigationView.layoutParams = navigationParams

        // Locking it closed turns off edge swipes. The toolbar handler in setMenuNavigationIcon
        // can still open it, because it calls openDrawer explicitly.
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        rvMenu.adapter = sideMenuAdapter
        // Index 0 is Home in sideMenuItems. The adapter is attached first, so the notify call
        // below redraws the highlight.
        sideMenuItems[0].isSelected = true//by default home select
        rvMenu.adapter?.notifyDataSetChanged()

        // The version name comes from the package manager. If the package lookup fails, the error
        // is logged and an empty string is formatted in its place.
        txtAppVersion.text = String.format(getString(R.string.version), try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(logTag, " : ${e.printStackTrace()}")
            ""
        }, Locale.ENGLISH)

        // Fills the drawer header from the stored session right away, before any profile response
        // arrives.
        updateUserInfo(getUserModel())

        // Both click handling and back stack changes go to helper objects that receive this
        // activity.
        btnEmergencyCall.setOnClickListener(EmergencyCallClickListener(this))
        supportFragmentManager.addOnBackStackChangedListener(MainBackStackListener(this))


        // The guard skips attaching a second observer when the LiveData already has one.
        if (!accountViewModel.logoutState.hasObservers()) {
            accountViewModel.logoutState.observe(this, Observer {
                // A null state matches the empty null branch and does nothing.
                when (it?.status) {
                    ResponseStatus.LOADING -> {
                        // Shows a progress message that can't be dismissed while the logout
                        // request runs. handleLogoutSuccess closes it on success.
                        showMessageDialog("Logging out...",false)
                    }
                    ResponseStatus.SUCCESS -> {
                        // All dialogs are closed before logout(false). The location service is
                        // stopped in the SUCCESS, ERROR and SESSION_EXPIRED branches, but not on
                        // NO_INTERNET.
                        handleLogoutSuccess()
                        stopLocationService()
                        logout(false)
                    }
                    ResponseStatus.ERROR -> {
                        stopLocationService()
                        // On a server error the user stays signed in. Only the location service
                        // stops, and the message is shown as an error.
                        txtAppVersion.showTypedMessage(it.message, MessageType.ERROR)
                    }
                    ResponseStatus.SESSION_EXPIRED -> {
                        stopLocationService()
                        // An expired session calls logout(true), while a normal logout calls
                        // logout(false).
                        logout(true)
                    }
                    ResponseStatus.NO_INTERNET -> {
                        // With no connection nothing is stopped; only the error message is shown
                        // over the fragment container.
                        fragment_container.showTypedMessage(getString(R.string.no_internet), MessageType.ERROR)
                    }
                    null -> {

                    }
                }
            })
        }

        if (!accountViewModel.profileState.hasObservers()) {
            accountViewModel.profileState.observe(this, Observer {
                when (it?.status) {
                    ResponseStatus.SUCCESS -> {
                        // it.data is parsed into a UserModel and then serialized again, so
                        // USER_SESSION stores the model's own field layout. The drawer header is
                        // refreshed right after the write.
                        val userModel = Gson().fromJson(it.data,
                            object : TypeToken<UserModel>() {}.type) as UserModel
                        val userJson = Gson().toJson(userModel)
                        PreferenceHolder.preferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                        val editor = PreferenceHolder.preferences!!.edit()
                        editor.putString("USER_SESSION", userJson)
                        editor.apply()
                        updateUserInfo(getUserModel())
                    }
                    ResponseStatus.SESSION_EXPIRED -> {
                        // An expired session during a profile load logs out the same way as in the
                        // logout observer. LOADING, ERROR, NO_INTERNET and null are ignored.
                        logout(true)
                    }
                    else -> {}
                }
            })
        }

        // Routing extras are read only on a fresh launch. After the activity is recreated, the
        // launch intent is ignored and Home replaces the container.
        if(savedInstanceState == null) {
            // When both are present, notification extras win over an ongoing trip model.
            if (intent != null && intent.hasExtra("notificationDataBundle")) {
                handleNotificationIntent(this.intent, false)
            } else if (intent != null && intent.hasExtra("KEY_TRIP_ONGOING_MODEL")) {
                isOngoingTrip = true
                if(intent.hasExtra("KEY_CAR_MARKER_URL")) {
                    carMarkerUrl = intent.getStringExtra("KEY_CAR_MARKER_URL").toString()
                    // Only a successful result is stored; on failure carMarkerBitmap stays null.
                    ImageDownloader.downloadBitmap(carMarkerUrl) { result, success ->
                        if (success) {
                            carMarkerBitmap = result
                        }
                    }
                }
                // The trip model extra checked above is cast to OngoingTripModel and handed to the
                // trip detail screen.
                FragmentNavigator.replaceFragment(this, TripDetailFragment().withTripModel(
                    intent.getSerializableExtra(
                        "KEY_TRIP_ONGOING_MODEL") as OngoingTripModel), R.id.fragment_container, true)
                // Location updates are started only on this ongoing-trip path, and the completion
                // lambda is empty.
                startLocationUpdates(false, true) {

                }
            } else {
                FragmentNavigator.replaceFragment(this, HomeFragment(), R.id.fragment_container, true)
            }
        }
        else {
            FragmentNavigator.replaceFragment(this, HomeFragment(), R.id.fragment_container, true)
        }

        /*.................in-app update.......................*/
        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager?.registerListener(installStateListener)

        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        // The info task resolves later and has three outcomes: an immediate update is offered and
        // the Play flow starts; a download has already finished and an install snackbar appears;
        // or, for anything else, it is only logged.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            // Checks that the platform will allow the specified type of update.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager?.startUpdateFlowForResult(
                        // Pass the intent that is returned by 'getAppUpdateInfo()'.
                        appUpdateInfo,
                        // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                        AppUpdateType.IMMEDIATE,
                        // The current activity making the update request.
                        this,
                        // Include a request code to later monitor this update request.
                        911)
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // Reached when no immediate update is on offer but a download has already
                // finished. The snackbar action lets the user start the install.
                SnackbarHelper.showAction(this,
                    contentMain,
                    "New app is ready!",
                    "Install",
                    InstallUpdateSnackbarAction(this))
            } else {
                Log.e(logTag, "checkForAppUpdateStatus: $appUpdateInfo", )
            }
        }

        // Add balance opens a separate activity, so it isn't part of the fragment back stack.
        btnAddBalance.setOnClickListener()
        {
            startActivity(Intent(this, AddBalanceActivity::class.java))
        }
    }



    /**
     * Routes a push bundle to a screen or dialog based on its nPushType string. isAppRunning is
     * true only when called from the broadcast receiver; the launch and new-intent paths pass
     * false. In that case Home receives nId as an argument instead of refreshing live. Push types
     * not listed below do nothing.
     */
    fun handleNotificationIntent(intent: Intent, isAppRunning: Boolean) {
        val bundle = intent.getBundleExtra("notificationDataBundle")

        // nId stays null when it is missing. Branches that use it with !! assume the push includes
        // it.
        val notificationTrpId = if (bundle!!.containsKey("nId")) {
            bundle.getString("nId", "")
        } else {
            null
        }
        // vOther holds a JSON object as text. JSONObject throws JSONException when the text isn't
        // valid JSON, and nothing here catches that.
        val notificationPayload = if (bundle.containsKey("vOther")) {
            JSONObject(bundle.getString("vOther", ""))
        } else {
            null
        }

        // A missing nPushType gives an empty string, which matches no branch.
        when (bundle.getString("nPushType", "")) {
            "1", "14" -> {
                // Types "1" and "14" both go to updateHomeFragment, which chooses between a live
                // reload and a fresh Home.
                updateHomeFragment( notificationTrpId, isAppRunning)
            }

            "2", "7", "8", "11", "12", "13" -> {
                // These types only reset the container to a fresh Home.
                FragmentNavigator.replaceFragment(this, HomeFragment(), R.id.fragment_container, true)
            }

            "4", "29" -> {
                // If Home is already showing, it refreshes in place with the trip id. Otherwise a
                // new Home is added, carrying nId only when the app wasn't already running.
                val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (f != null && f is HomeFragment) {
                    f.refreshPage(notificationTrpId!!)
                } else {
                    val fragment = HomeFragment()
                    if (!isAppRunning) {
                        val args = Bundle()
                        args.putString("nId", notificationTrpId)
                        fragment.arguments = args
                    }
                    FragmentNavigator.addFragment(this, fragment, R.id.fragment_container)
                }
            }

            "15" -> {
                // Example: a vOther of {"vMultipleDeliveryMessage":"Two drops"} shows "Two drops".
                // Without that key, the default new-trip string is used.
                val message = if (notificationPayload != null && notificationPayload.has("vMultipleDeliveryMessage")) {
                    notificationPayload.get("vMultipleDeliveryMessage").toString()
                } else {
                    getString(R.string.newTripAssigned)
                }
                // If a dialog is already showing, it is left alone: the toolbar is reset to the
                // logo with a blank title, and the new message is dropped.
                if (newTripDialog != null && newTripDialog!!.isShowing) {
                    findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.VISIBLE
                    findViewById<Toolbar>(R.id.toolbar).title = " "
                    return
                }
                // A fresh dialog is built for each push. It shows only the positive button and
                // can't be cancelled, and its window background is made transparent after show().
                val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation_without_title, null)
                newTripDialog = AlertDialog.Builder(this).create()
                newTripDialog!!.setView(dialogView)

                dialogView.findViewById<TextView>(R.id.txtDialogMessage).text = message
                dialogView.findViewById<TextView>(R.id.btnPositive).text = getString(R.string.ok)
                newTripDialog?.setCancelable(false)
                newTripDialog?.show()
                newTripDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogView.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
                // The OK button's behavior lives in NewTripDialogClickListener, which receives
                // this activity.
                dialogView.findViewById<TextView>(R.id.btnPositive).setOnClickListener(NewTripDialogClickListener(this))
                findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.VISIBLE
                findViewById<Toolbar>(R.id.toolbar).title = " "
            }

            "6" -> {

                // Nothing happens without a payload, or when isVerified is the string "1".
                // Example: {"isVerified":"1"} returns here, but {"isVerified":1} gives an Integer,
                // which is not equal to "1", so the profile path runs.
                if (notificationPayload == null) {
                    return
                }
                if (notificationPayload.has("isVerified") && notificationPayload.get("isVerified") == "1") {
                    return
                }

                // If the profile is already showing, it reloads through its view model and any
                // exception is only logged. Otherwise a profile screen is added on top.
                val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (f != null && f is ProfileFragment) {
                    try {
                        f.userAuthViewModel.loadUserProfile()
                    } catch (e: Exception) {
                        Log.e(logTag, "refreshPage : $e")
                    }
                } else {
                    FragmentNavigator.addFragment(this, ProfileFragment(), R.id.fragment_container)
                }
            }

            "16" -> {
                // If the referral screen is open, a click is performed on its history row.
                // Otherwise it opens with KEY_IS_FROM_NOTIFICATION set to true.
                val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (f != null && f is ReferralRewardsFragment) {
                    f.requireView().findViewById<RelativeLayout>(R.id.rlHistory).performClick()
                } else {
                    val args = Bundle()
                    args.putBoolean("KEY_IS_FROM_NOTIFICATION", true)
                    val fragment = ReferralRewardsFragment()
                    fragment.arguments = args
                    FragmentNavigator.replaceFragment(this, fragment, R.id.fragment_container, true)
                }
            }

            "5" -> {
                // If reviews are showing, they reload in place and failures are logged. Otherwise
                // the reviews screen replaces the container.
                val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (f != null && f is RatingReviewsFragment) {
                    try {
                        f.viewModel.loadReviews()
                    } catch (e: Exception) {
                        Log.e(logTag, "refreshPage : $e")
                    }
                } else {
                    FragmentNavigator.replaceFragment(this, RatingReviewsFragment(), R.id.fragment_container, true)
                }
            }

            "9" -> {

                // This type needs a payload that contains nQuestType; otherwise it does nothing.
                if (notificationPayload == null) {
                    return
                }
                if (notificationPayload.has("nQuestType")) {
                    val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                    if (f != null && f is QuestEarningFragment) {
                        try {
                            f.earningViewModel.loadQuestList()
                        } catch (e: Exception) {
                            Log.e(logTag, "refreshPage : $e")
                        }
                    } else {
                        // The quest type is sent as text whatever its JSON type. Example: 2
                        // becomes "2".
                        val questType = notificationPayload.get("nQuestType").toString()
                        val fragment = QuestEarningFragment()
                        val args = Bundle()
                        args.putString("KEY_QUEST_TYPE", questType)
                        fragment.arguments = args
                        FragmentNavigator.addFragment(this, fragment, R.id.fragment_container)
                    }
                }
            }

            "10" -> {
                // When the container is empty, Home is placed first, and then chat opens as a
                // separate activity on top of it.
                val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (f == null) {
                    FragmentNavigator.replaceFragment(this, HomeFragment(), R.id.fragment_container, true)
                }

                // nTripId is required. KEY_ID takes nId, while KEY_TRIP_ID takes nTripId from the
                // payload. The user name and image fall back to a single space.
                if (notificationPayload == null || !notificationPayload.has("nTripId")) {
                    return
                }
                startActivity(Intent(this, ChatActivity::class.java)
                    .putExtra("KEY_ID", notificationTrpId)
                    .putExtra("KEY_USER_NAME",
                        if (notificationPayload.has("vUserName")) {
                            notificationPayload.get("vUserName").toString()
                        } else {
                            " "
                        })
                    .putExtra("KEY_USER_IMAGE",
                        if (notificationPayload.has("vUserImage")) {
                            notificationPayload.get("vUserImage").toString()
                        } else {
                            " "
                        })
                    .putExtra("KEY_TRIP_ID",

                        if (notificationPayload.has("nTripId")) {
                            notificationPayload.get("nTripId").toString()
                        } else {
                            ""
                        }))
            }

            "3" -> {
                // An nTripStatus of "3" shows a confirmation dialog before routing. Any other
                // status routes at once. A payload without a status goes straight to the
                // completed-trip activity with an empty parent id.
                if (notificationPayload != null && notificationPayload.has("nTripStatus")) {

                    if (notificationPayload.get("nTripStatus").toString() == "3") { // CANCELLED STATUS

                        // An older cancel dialog is dismissed first, so the field only refers to
                        // the newest one.
                        if (tripCancelDialog != null && tripCancelDialog!!.isShowing) {
                            tripCancelDialog?.dismiss()
                        }
                        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirmation_without_title, null)
                        tripCancelDialog = AlertDialog.Builder(this).create()
                        tripCancelDialog!!.setView(dialogView)

                        dialogView.findViewById<TextView>(R.id.txtDialogMessage).text = getString(R.string.cancelAlert)
                        dialogView.findViewById<TextView>(R.id.btnPositive).text = getString(R.string.ok)
                        tripCancelDialog?.setCancelable(false)
                        tripCancelDialog?.show()
                        tripCancelDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialogView.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE

                        // The OK handler repeats the routing for other statuses. If trip detail is
                        // showing, it moves to that trip's summary. Otherwise location updates
                        // stop, the receiver is dropped, and the completed-trip activity opens
                        // single-top.
                        dialogView.findViewById<TextView>(R.id.btnPositive).setOnClickListener {
                            tripCancelDialog?.dismiss()
                            val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                            if (f != null && f is TripDetailFragment) {
                                f.navigateToTripSummary(notificationTrpId!!)
                            } else {
                                var tripParentId = ""
                                if (notificationPayload.has("nParentId")) {
                                    tripParentId = notificationPayload.getString("nParentId")
                                }
                                // Location updates stop and the receiver is unregistered before
                                // leaving. onResume registers the receiver again when this screen
                                // comes back.
                                stopLocationUpdates()
                                unregisterNotificationReceiver()
                                // The result arrives in onActivityResult, which forwards it to the
                                // fragment currently in the container.
                                startActivityForResult(Intent(this, TripDetailAfterTripCompletionActivity::class.java)
                                    .putExtra("KEY_ID", notificationTrpId)
                                    .putExtra("KEY_PARENT_ID", tripParentId)
                                    .putExtra("KEY_LAST_ID", "")
                                    .apply { flags = Intent.FLAG_ACTIVITY_SINGLE_TOP }, 342)
                            }
                        }
                        tripCancelDialog?.show()
                    } else {

                        // If trip detail is already showing, it handles the summary itself and no
                        // activity is started.
                        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        if (f != null && f is TripDetailFragment) {
                            f.navigateToTripSummary(notificationTrpId!!)
                            return
                        }
                        // The parent id stays empty when nParentId is absent.
                        var tripParentId = ""
                        if (notificationPayload.has("nParentId")) {
                            tripParentId = notificationPayload.getString("nParentId")
                        }
                        stopLocationUpdates()
                        unregisterNotificationReceiver()
                        startActivityForResult(Intent(this, TripDetailAfterTripCompletionActivity::class.java)
                            .putExtra("KEY_ID", notificationTrpId)
                            .putExtra("KEY_ID", notificationTrpId)
                            .putExtra("KEY_PARENT_ID", tripParentId)
                            .putExtra("KEY_LAST_ID", "")
                            .apply { flags = Intent.FLAG_ACTIVITY_SINGLE_TOP }, 342)
                    }
                } else {
                    // Without a payload or a status, the same activity opens with an empty parent
                    // id.
                    stopLocationUpdates()
                    unregisterNotificationReceiver()
                    startActivityForResult(Intent(this, TripDetailAfterTripCompletionActivity::class.java)
                        .putExtra("KEY_ID", notificationTrpId)
                        .putExtra("KEY_ID", notificationTrpId)
                        .putExtra("KEY_PARENT_ID", "")
                        .putExtra("KEY_LAST_ID", "")
                        .apply { flags = Intent.FLAG_ACTIVITY_SINGLE_TOP }, 342)
                }
            }
        }

    }

    /**
     * Serves push types "1" and "14". With the app running and Home showing, it reloads nearby
     * trips at the stored coordinates. The isRefreshing flag, reset after 10 s, makes pushes
     * inside that window return early. With the app not running, Home refreshes with the trip id.
     * When another screen is showing, a Home is added, carrying nId only for the not-running case.
     */
    private fun updateHomeFragment(
        notificationTrpId: String?,
        isAppRunning: Boolean
    ) {
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (f != null && f is HomeFragment) {
            if (isAppRunning) {
                // Example: pushes arrive at 0 s, 4 s and 11 s. The 4 s push returns here, and the
                // 11 s push loads again.
                if (f.isRefreshing)
                    return
                f.isRefreshing = true
                // pendingNotificationId is cleared before the load, so loadNearbyTrips receives an
                // empty id.
                f.pendingNotificationId = ""
                try {
                    val tripViewModel = f.getTripViewModel()
                    val context = f.requireContext()
                    PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                    val latitude = PreferenceHolder.preferences!!.getString("LATITUDE", "0.00")!!.toDouble()
                    PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                    val longitude = PreferenceHolder.preferences!!.getString("LONGITUDE", "0.00")!!.toDouble()
                    tripViewModel.loadNearbyTrips(
                        LatLng(latitude, longitude),
                        f.pendingNotificationId,
                    )

                    // The flag reset is posted to the main looper 10000 ms after the load starts.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable {
                        f.isRefreshing = false
                    }, 10000)
                } catch (e: Exception) {
                    Log.e(logTag, "refreshPage : $e")
                }
            } else {
                f.refreshPage(notificationTrpId!!)
            }
        } else {
            // Another screen is showing, so the toolbar switches to the Home look before Home is
            // added on top.
            findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.VISIBLE
            findViewById<Toolbar>(R.id.toolbar).title = " "
            val fragment = HomeFragment()
            if (!isAppRunning) {
                val args = Bundle()
                args.putString("nId", notificationTrpId)
                fragment.arguments = args
            }
            FragmentNavigator.addFragment(this, fragment, R.id.fragment_container)
        }
    }



    /**
     * Registered in onResume with the INTENT_ACTION_NOTIFICATION filter. Each broadcast is routed
     * with isAppRunning set to true, so Home refreshes live instead of taking nId as an argument.
     */
    val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            handleNotificationIntent(intent = intent, isAppRunning = true)

        }
    }

    /**
     * Shows a back arrow that pops the top back stack entry synchronously, in place of the drawer
     * toggle.
     */
    fun setBackNavigationIcon() {
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    /**
     * The menu icon hides the soft keyboard first, then toggles the drawer. On open, bringToFront
     * and requestLayout place the navigation view above the content.
     */
    fun setMenuNavigationIcon() {
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            val decorView = window.decorView
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(decorView.windowToken, 0)
            if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            } else {
                findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
                findViewById<NavigationView>(R.id.navigationView).bringToFront()
                findViewById<DrawerLayout>(R.id.drawerLayout).requestLayout()
            }
        }
    }

    /**
     * Null until onCreate creates it, and every use goes through a null-checked call.
     */
    var appUpdateManager: AppUpdateManager? = null

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver isn't registered.
     * Catching it lets onResume, onDestroy and the trip routing call this whatever the current
     * registration state.
     */
    fun unregisterNotificationReceiver() {
        try {
            unregisterReceiver(notificationReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    val logTag = "MainActivity"

    /**
     * Listener to get updates from flexible update.
     */
    val installStateListener: InstallStateUpdatedListener by lazy { InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // Show module progress, log state, or install the update.
            SnackbarHelper.showAction(this,
                contentMain,
                getString(R.string.new_app_is_ready),
                getString(R.string.install),
                InstallUpdateSnackbarAction(this))
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            // Once installed, the listener removes itself. It can refer to itself by name because
            // the lazy value has already been computed by the time the callback runs.
            appUpdateManager?.unregisterListener(installStateListener)
        } else {
            // Other states are only logged, and FAILED also shows an error message.
            Log.i(logTag, "InstallStateUpdatedListener: state: " + state.installStatus())
            if (state.installStatus() == InstallStatus.FAILED) {
                // show failure message
                contentMain.showTypedMessage("App installation failed!", MessageType.ERROR)
            }
        }
    } }


    /**
     * Created lazily on first use, which happens in onCreate's observer guard after the activity
     * is attached.
     */
    val accountViewModel: AccountViewModel by lazy {
        ViewModelProvider(this).get(AccountViewModel::class.java)
    }

    /**
     * Writes the first and last name joined by one space and the email into the drawer header.
     * Glide shows the placeholder until the image loads, then crops it to a circle.
     */
    fun updateUserInfo(userModel: UserModel) {
        txtNavigationUserName.text = userModel.vFirstName + " " + userModel.vLastName
        Glide.with(this).load(userModel.vImagePath)
            .placeholder(R.drawable.ic_dummy_user)
            .apply(RequestOptions().transform(CircleCrop()))
            .into(imgNavigationUser)

        txtUserEmail.text = userModel.vEmail
    }

    /**
     * Order matters: onCreate selects index 0 by position, so Home must stay first.
     */
    val sideMenuItems = arrayListOf(
        SideMenuModel(R.string.menuHome, R.drawable.ic_home),
        SideMenuModel(R.string.menuMyProfile, R.drawable.ic_user),
        SideMenuModel(R.string.menuEarning, R.drawable.ic_earning),
        SideMenuModel(R.string.menuQuestEarning, R.drawable.ic_quest_earnigs),
        SideMenuModel(R.string.menuHeatMap, R.drawable.ic_heat_map),
        SideMenuModel(R.string.menuHistory, R.drawable.ic_trip_history),
        SideMenuModel(R.string.menuRatingNReviews, R.drawable.ic_raings_review),
        SideMenuModel(R.string.referral_rewards, R.drawable.ic_refferal_awards),
        SideMenuModel(R.string.menuSupport, R.drawable.ic_support),
        SideMenuModel(R.string.menuSettings, R.drawable.ic_setting))

    /**
     * A selection moves the highlight to the chosen item (except for logout). The toolbar takes
     * the item's title, except for Home. Then the matching screen opens, and the drawer closes.
     */
    val sideMenuAdapter = SideMenuAdapter(sideMenuItems,
        object : SideMenuAdapter.SideMenuSelectionListener {
            override fun onMenuSelected(sideMenuModel: SideMenuModel) {
                if(sideMenuModel.menuName != R.string.menuLogout) {
                    sideMenuItems.forEach {
                        it.isSelected = it == sideMenuModel
                    }
                    rvMenu.adapter?.notifyDataSetChanged()
                    if(sideMenuModel.menuName != R.string.menuHome) {
                        toolbar.title = getString(sideMenuModel.menuName)
                    }
                }

                when (sideMenuModel.menuName) {
                    R.string.menuHome -> {
                        // During an ongoing trip, Home first looks for trip detail by its class
                        // simple name tag. If found, it shows a wait dialog and requests trip data
                        // at the last known location. The response goes to
                        // HomeNavigationResponseHandler.
                        if(isOngoingTrip) {
                            val trpDetailFrgmnt = supportFragmentManager.findFragmentByTag(TripDetailFragment::class.java.simpleName)
                            if(trpDetailFrgmnt != null) {
                                showMessageDialog(getString(R.string.pls_wait),false)
                                ApiClient.service!!.getTripRequests(
                                    AppPreferences.getLastLocation(this@MainActivity).latitude,
                                    AppPreferences.getLastLocation(this@MainActivity).longitude, "")
                                    .enqueue(ApiResponseCallback(HomeNavigationResponseHandler(this@MainActivity)))
                                // Popping with null and POP_BACK_STACK_INCLUSIVE removes every
                                // entry. It runs right after enqueue, before any response arrives.
                                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                            } else {
                                // No trip detail was found by tag, so the trip is treated as over
                                // and a plain Home replaces the container.
                                isOngoingTrip = false
                                findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.VISIBLE
                                findViewById<Toolbar>(R.id.toolbar).title = " "
                                FragmentNavigator.replaceFragment(this@MainActivity, HomeFragment(), R.id.fragment_container, true)
                            }
                        } else {
                            findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.VISIBLE
                            findViewById<Toolbar>(R.id.toolbar).title = " "
                            FragmentNavigator.replaceFragment(this@MainActivity, HomeFragment(), R.id.fragment_container, true)
                        }
                    }

                    R.string.menuMyProfile -> FragmentNavigator.replaceFragment(this@MainActivity, ProfileFragment(), R.id.fragment_container, true)
                    R.string.menuEarning -> FragmentNavigator.replaceFragment(this@MainActivity, EarningFragment(), R.id.fragment_container, true)
                    R.string.menuQuestEarning -> FragmentNavigator.replaceFragment(this@MainActivity, QuestEarningFragment(), R.id.fragment_container, true)
                    R.string.menuHeatMap -> FragmentNavigator.replaceFragment(this@MainActivity, HeatMapFragment(), R.id.fragment_container, true)
                    R.string.menuHistory -> FragmentNavigator.replaceFragment(this@MainActivity, TripHistoryFragment(), R.id.fragment_container, true)
                    R.string.menuRatingNReviews -> FragmentNavigator.replaceFragment(this@MainActivity, RatingReviewsFragment(), R.id.fragment_container, true)
                    R.string.referral_rewards -> FragmentNavigator.replaceFragment(this@MainActivity, ReferralRewardsFragment(), R.id.fragment_container, true)
                    R.string.menuSupport -> FragmentNavigator.replaceFragment(this@MainActivity, SupportFragment(), R.id.fragment_container, true)
                    R.string.menuSettings -> FragmentNavigator.replaceFragment(this@MainActivity, SettingsFragment(), R.id.fragment_container, true)
                    R.string.menuLogout -> {
                        // Logout asks for confirmation first. Only the positive button calls
                        // accountViewModel.logout, and the logoutState observer set up in onCreate
                        // handles the result.
                        val dialogView = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_confirmation, null)
                        val dialog = AlertDialog.Builder(this@MainActivity).create()
                        dialog.setView(dialogView)
                        dialogView.findViewById<TextView>(R.id.txtDialogTitle).text = getString(R.string.app_display_name)
                        dialogView.findViewById<TextView>(R.id.txtDialogMessage).text = getString(R.string.are_you_sure_want_to_logout)
                        dialogView.findViewById<TextView>(R.id.btnPositive).text = getString(R.string.logout_)
                        dialog.show()
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialogView.findViewById<TextView>(R.id.btnNegative).setOnClickListener {
                            dialog.dismiss()
                        }
                        dialogView.findViewById<TextView>(R.id.btnPositive).setOnClickListener {
                            dialog.dismiss()
                            accountViewModel.logout()
                        }
                    }
                    R.string.menuTermsAndConditions -> {
                        FragmentNavigator.replaceFragment(this@MainActivity, TermsAndConditionsFragment(), R.id.fragment_container, true)
                    }
                    R.string.menuPrivacyPolicy -> {
                        FragmentNavigator.replaceFragment(this@MainActivity, PrivacyPolicyFragment(), R.id.fragment_container, true)
                    }
                    R.string.menuAboutUs ->{
                        FragmentNavigator.replaceFragment(this@MainActivity, AboutUsFragment(), R.id.fragment_container, true)
                    }
                    R.string.menuFAQ -> {
                        FragmentNavigator.replaceFragment(this@MainActivity, FaqFragment(), R.id.fragment_container, true)
                    }
                    R.string.menuChangePassword -> {
                        FragmentNavigator.replaceFragment(this@MainActivity, ChangePasswordFragment(), R.id.fragment_container, true)
                    }
                }
                // The drawer closes after any selection, including logout, whose dialog is already
                // showing by then.
                if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                }
            }
        })


    /**
     * Forwards every result to the fragment in the container, such as request code 342 from the
     * trip routing, before the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        f?.onActivityResult(requestCode, resultCode, intent)

        super.onActivityResult(requestCode, resultCode, intent)
    }

    /** The server has ended the session: closes the progress and the dialogs this screen keeps open. */
    fun handleLogoutSuccess() {
        dismissAlertDialog()
        newTripDialog?.dismiss()
        tripCancelDialog?.dismiss()
    }

    /**
     * The checks run in this order: an open drawer closes. Trip detail during an ongoing trip
     * needs a double press to exit; otherwise it pops and shows Home. Any other non-Home screen
     * pops when more than one entry is stacked, and otherwise exits. Home, or an empty container,
     * needs a double press.
     */
    override fun onBackPressed() {
        Log.e(logTag, "onBackPressed: \n count : ${supportFragmentManager.backStackEntryCount}  & frgmnt : ${supportFragmentManager.findFragmentById(R.id.fragment_container)}")
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        } else if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null && supportFragmentManager.findFragmentById(R.id.fragment_container) is TripDetailFragment) {
            if (isOngoingTrip) {
                if (backPressedOnce) {
                    finish()
                    ExitHelper.exitApp()
                } else {
                    backPressedOnce = true
                    Toast.makeText(this, getString(R.string.press_back_again), Toast.LENGTH_SHORT).show()
                    // Handler() with no looper uses the calling thread's looper, here the main
                    // thread. Example: a press at 0 ms shows the toast, a press at 1500 ms
                    // finishes, and a press at 2500 ms would show the toast again.
                    Handler().postDelayed({ backPressedOnce = false }, 2000)
                }
            }
            else {
                supportFragmentManager.popBackStackImmediate()
                // Pops the entry, then replaces the container with Home, so back from trip detail
                // outside an ongoing trip always ends on Home.
                FragmentNavigator.replaceFragment(this, HomeFragment(), R.id.fragment_container, true)
            }
        }
        else if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is HomeFragment && supportFragmentManager.findFragmentById(R.id.fragment_container) != null) {
            // Example: with 3 entries it pops to 2; with 1 entry it exits the app.
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStackImmediate()
            } else {
                ExitHelper.exitApp()
            }
        } else {
            if (backPressedOnce) {
                finish()
                ExitHelper.exitApp()
            } else {
                backPressedOnce = true
                Toast.makeText(this, getString(R.string.press_back_again), Toast.LENGTH_SHORT).show()
                Handler().postDelayed({ backPressedOnce = false }, 2000)
            }
        }
    }

    override fun onDestroy() {
        // The receiver and the update listener are unregistered before super.onDestroy().
        unregisterNotificationReceiver()
        appUpdateManager?.unregisterListener(installStateListener)
        super.onDestroy()
    }

    /**
     * A notification tap while this activity is alive arrives here and is routed as not running.
     * The stored intent is left as it was.
     */
    override fun onNewIntent(intent: Intent?) {

        if (intent != null && intent.hasExtra("notificationDataBundle")) {
            handleNotificationIntent(intent, false)
        }
        super.onNewIntent(intent)
    }
    override fun onResume() {
        super.onResume()
        try {
            val intentFilter = IntentFilter("INTENT_ACTION_NOTIFICATION")
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app. Registration
            // failures are only logged. The earlier registration is dropped first, so a push is
            // handled once however often the screen resumes.
            unregisterNotificationReceiver()
            ContextCompat.registerReceiver(this, notificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } catch (e: Exception) {
            Log.e(logTag, "onActivityCreated : $e")
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Trip detail hides the title logo and shows the trip code, and Home shows the logo with a
        // blank title. Other screens keep their toolbar as it is.
        if(fragment is TripDetailFragment) {
            findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.GONE
            findViewById<Toolbar>(R.id.toolbar).title = fragment.tripCodeTitle
        } else if(fragment is HomeFragment) {
            findViewById<Toolbar>(R.id.toolbar).title = " "
            findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = View.VISIBLE
        }
    }

}
