/*
 * Reacts to each home-screen API response by driving the fragment's UI from the response status.
 * Loading clears the trip list and starts the refresh spinner. Success reads one JSON object to
 * set the following, then either re-enables the screen or opens an ongoing trip: the online state
 * and location updates, the support and payment-profiling values in AppInfo, the offline prompt,
 * the car marker, trip requests, the heat map, the earnings text and the saved session. Error,
 * no-internet and other statuses stop the spinner and show the list or empty state with a message,
 * and an expired session logs out. All state it changes lives on HomeFragment, AppInfo and
 * AppPreferences.
 */
package app.trip.ui

import android.app.NotificationManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.network.api.ApiResponse
import app.ui.feedback.AppInfo
import app.ui.feedback.AppPreferences
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.ImageDownloader
import app.ui.feedback.ViewStateUtils
import app.viewmodel.Event
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.HeatMapLocationCoordinateModel
import com.app.pickapp.driver.models.OngoingTripModel
import com.app.pickapp.driver.models.TripRequestModel
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import org.jetbrains.anko.doAsync
import java.util.Locale

/**
 * The type parameter is unchecked: every value received is cast to Event wrapping an ApiResponse,
 * so this observer only works on LiveData of that shape.
 */
class HomeResponseObserver<T>(val homeFragment: HomeFragment) : Observer<T> {
    override fun onChanged(t: T) {
        // Stops when getContentIfNotHandled gives null; a value that is not an Event, or content
        // that is not an ApiResponse, throws ClassCastException.
        val response = ((t as Event<*>).getContentIfNotHandled() as ApiResponse?) ?: return
        
        when (response.status) {
            app.network.api.ResponseStatus.LOADING -> {
                // Empties the shared request list and notifies the adapter before the spinner
                // starts, so old requests are not shown during a refresh.
                homeFragment.tripRequests.clear()
                homeFragment.tripAdapter.notifyDataSetChanged()
                homeFragment.requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshTrip).isRefreshing = true
            }
            app.network.api.ResponseStatus.SUCCESS -> {
                
                        // The online/offline toggle container is hidden only when an OngoingTrip
                        // with a non-empty nTripId is present; a missing OngoingTrip key or an
                        // empty id shows it.
                        if (response.data!!.asJsonObject.get("OngoingTrip") != null) {
                            val ongoingTrip = Gson().fromJson<OngoingTripModel>(response.data!!.asJsonObject.get("OngoingTrip"), object : com.google.gson.reflect.TypeToken<OngoingTripModel>() {}.type)
                            if (ongoingTrip.nTripId.isNotEmpty()) {
                                homeFragment.requireView().findViewById<RelativeLayout>(R.id.onlineButtonContainer).visibility = View.GONE
                            } else {
                                homeFragment.requireView().findViewById<RelativeLayout>(R.id.onlineButtonContainer).visibility = View.VISIBLE
                            }
                        } else {
                            homeFragment.requireView().findViewById<RelativeLayout>(R.id.onlineButtonContainer).visibility = View.VISIBLE
                        }

                        // isOnline arrives as a string and only "1" selects the toggle. The
                        // selected state then picks both the label and whether location updates
                        // start or the location service stops. locationListener must already be
                        // set, or the !! throws.
                        homeFragment.requireView().findViewById<LinearLayout>(R.id.onlineOfflineView).isSelected = response.data!!.asJsonObject.get("isOnline").asString == "1"
                        if (homeFragment.requireView().findViewById<LinearLayout>(R.id.onlineOfflineView).isSelected) {
                            homeFragment.requireView().findViewById<TextView>(R.id.txtActiveStatus).text = homeFragment.getString(R.string.go_offline)
                            (homeFragment.activity as MainActivity).startLocationUpdates(true, true, homeFragment.locationListener!!)
                        } else {
                            homeFragment.requireView().findViewById<TextView>(R.id.txtActiveStatus).text = homeFragment.getString(R.string.go_online)
                            (homeFragment.activity as MainActivity).stopLocationService()
                        }
                        // JsonObject.get returns null for a missing key, so a response without
                        // vSupportNumber, GoogleApiKey or the CyberSource fields throws here
                        // before any later step runs.
                        AppInfo.supportNumber = response.data!!.asJsonObject.get("vSupportNumber").asString
                        val googleAPiKey = response.data!!.asJsonObject.get("GoogleApiKey").asString
                        // Profiling is restarted on a background thread only when the server's org
                        // id differs from the stored one or no org key is held yet; otherwise the
                        // stored values stay.
                        if (AppInfo.cyberSourceOrgId != response.data!!.asJsonObject.get("vCyberSourceOrgId").asString || AppInfo.orgKey.isEmpty()) {
                            AppInfo.cyberSourceOrgId = response.data!!.asJsonObject.get("vCyberSourceOrgId").asString
                            AppInfo.cyberSourceProduction = response.data!!.asJsonObject.get("isCyberSourceProduction").asString
                            homeFragment.doAsync(task = ProfilingStarter(homeFragment, response))
                        }
                        // The offline prompt is offered at most once per mapLoaded cycle.
                        // mapLoaded becomes true after this block whether or not a new dialog was
                        // built, and a dialog already showing is not replaced.
                        if (!homeFragment.requireView().findViewById<LinearLayout>(R.id.onlineOfflineView).isSelected && !homeFragment.mapLoaded) {
                            if (homeFragment.pendingDialog == null || !homeFragment.pendingDialog!!.isShowing) {
                                val dialogView = LayoutInflater.from(homeFragment.requireActivity())
                                    .inflate(R.layout.dialog_confirmation_without_title, null)
                                // create() already builds the dialog; storing it as pendingDialog
                                // lets the check above skip building a second one while it is
                                // showing.
                                val alertDialogBuilder = AlertDialog.Builder(homeFragment.requireActivity()).create()
                                alertDialogBuilder.setView(dialogView)
                                homeFragment.pendingDialog = alertDialogBuilder
                                dialogView.findViewById<TextView>(R.id.txtDialogMessage).text = homeFragment.getString(R.string.you_are_offline)
                                val btnConfirm = dialogView.findViewById<TextView>(R.id.btnPositive)
                                btnConfirm.text = homeFragment.getString(R.string.ok)
                                val btnCancel = dialogView.findViewById<TextView>(R.id.btnNegative)
                                if (homeFragment.pendingDialog != null) {
                                    homeFragment.pendingDialog!!.setCancelable(false)
                                }
                                if (homeFragment.pendingDialog != null) {
                                    homeFragment.pendingDialog!!.show()
                                }
                                if (homeFragment.pendingDialog != null && homeFragment.pendingDialog!!.window != null) {
                                    // Transparent window background behind the custom layout
                                    homeFragment.pendingDialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
                                }
                                // With only the OK button visible and cancel disabled, back or
                                // outside taps cannot close the prompt; OK runs
                                // OfflineConfirmListener.
                                btnCancel.visibility = View.GONE
                                btnConfirm.setOnClickListener(OfflineConfirmListener(homeFragment))
                            }
                            homeFragment.mapLoaded = true
                        }
                        // A missing or bad car marker URL is caught and logged, so the trip, heat
                        // map and earnings updates below still run.
                        try {
                            (homeFragment.activity as MainActivity).carMarkerUrl = response.data!!.asJsonObject.get("vCarMarkerImage").asString
                            ImageDownloader.downloadBitmap((homeFragment.activity as MainActivity).carMarkerUrl, ProfileBitmapUpdater(homeFragment))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The list is cleared and refilled in place rather than reassigned, so the
                        // same list object stays in use; TripRequestlist must be present as a JSON
                        // array.
                        homeFragment.tripRequests.clear()
                        homeFragment.tripRequests.addAll(Gson().fromJson<MutableList<TripRequestModel>>(response.data!!.asJsonObject.getAsJsonArray("TripRequestlist"), object : com.google.gson.reflect.TypeToken<MutableList<TripRequestModel>>() {}.type))
                        homeFragment.tripAdapter.notifyDataSetChanged()
                        homeFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTrip).isRefreshing = false
                        homeFragment.heatPoints.clear()
                        val mHeatMapLatLngList = Gson().fromJson<ArrayList<HeatMapLocationCoordinateModel>>(
                            response.data!!.asJsonObject.get("heatMapData").asJsonArray,
                            object : com.google.gson.reflect.TypeToken<ArrayList<HeatMapLocationCoordinateModel?>?>() {}.type
                        )

                        for (heatMapLocationCoordinateModelRes in mHeatMapLatLngList) {
                            homeFragment.heatPoints.add(LatLng(heatMapLocationCoordinateModelRes.lat.toDouble(), heatMapLocationCoordinateModelRes.lng.toDouble()))
                        }
                        mHeatMapLatLngList.clear()
                        val eraningParam = response.data!!.asJsonObject.get("todayEarnings")
                        val todayEarning = eraningParam.asJsonObject.get("vSymbol").asString
                        val dConversionRate = eraningParam.asJsonObject.get("dConversionRate").asString
                        val dAmount = eraningParam.asJsonObject.get("amount").asString
                        val vAmount = dAmount.toDouble()
                        val balance = eraningParam.asJsonObject.get("Balance").asString
                        val dAmountBalance = balance.toDouble()
                        // Today's income is the amount times dConversionRate, rounded to a whole
                        // number, when the rate is non-blank; otherwise the amount is rounded
                        // alone. In both cases %20 in the symbol becomes a space. Example: amount
                        // "12.5" and rate "3" give round(37.5) = 38, which CurrencyFormatter
                        // formats and the symbol prefixes.
                        homeFragment.requireView().findViewById<TextView>(R.id.txtTodayIncome).text = String.format(Locale.ENGLISH, homeFragment.getString(R.string.today_s_income_1_s), if (java.lang.Double.toString(vAmount).isNotEmpty() && !java.lang.Double.toString(vAmount).isBlank()) if (dConversionRate.isNotEmpty() && !dConversionRate.isBlank()) todayEarning.replace("%20", " ") + CurrencyFormatter.format(Math.round(java.lang.Double.valueOf(vAmount.toString()) * java.lang.Double.valueOf(dConversionRate)).toString()) else todayEarning.replace("%20", " ") + CurrencyFormatter.format(Math.round(java.lang.Double.valueOf(vAmount.toString()) * 1).toString()) else todayEarning.replace("%20", " ") + CurrencyFormatter.format("0.00"))
                        // The balance reuses the same format string but leaves the symbol and
                        // conversion to CurrencyFormatter.formatWithConversion.
                        homeFragment.requireView().findViewById<TextView>(R.id.txtBalanceDinki).text = String.format(Locale.ENGLISH, homeFragment.getString(R.string.today_s_income_1_s), CurrencyFormatter.formatWithConversion(dAmountBalance, todayEarning, dConversionRate))
                        // The symbol and conversion rate are written into the saved session, which
                        // is read, changed and saved back whole.
                        val session = AppPreferences.getUserSession(homeFragment.requireContext())
                        session.vSymbol = todayEarning
                        session.dConversionRate = dConversionRate
                        AppPreferences.saveUserSession(homeFragment.requireContext(), session)
                        // The heat layer is redrawn only when the map already exists; otherwise
                        // only heatPoints is updated.
                        if (homeFragment.googleMap != null) {
                            homeFragment.addHeatMapLayer(homeFragment.googleMap!!)
                        }
                        // Chooses between the trip list and the empty state by whether any
                        // requests arrived, passing the server message.
                        HomeFragment.setTripsVisible(homeFragment, !homeFragment.tripRequests.isEmpty(), response.message)
                        if (response.data!!.asJsonObject.get("OngoingTrip") != null) {
                            // The whole fragment view tree is disabled as soon as an OngoingTrip
                            // key exists, and it is re-enabled below only when that trip's id is
                            // empty.
                            ViewStateUtils.disableViewTree(homeFragment.view as ViewGroup)
                            val ongoingTrip = Gson().fromJson<OngoingTripModel>(response.data!!.asJsonObject.get("OngoingTrip"), object : com.google.gson.reflect.TypeToken<OngoingTripModel>() {}.type)
                            if (ongoingTrip.nTripId.isEmpty()) {
                                homeFragment.dismissProgressDialog()
                                ViewStateUtils.enableFragmentViews(homeFragment)
                                try {
                                    // A TripNotificationStatus object holding NotificationMessage
                                    // is shown as an error dialog; any parse failure is logged,
                                    // and the online button is still shown afterwards.
                                    if (response.data!!.asJsonObject.get("TripNotificationStatus") != null && response.data!!.asJsonObject.get("TripNotificationStatus").asJsonObject.has("NotificationMessage")) {
                                        val msg = response.data!!.asJsonObject.get("TripNotificationStatus").asJsonObject.get("NotificationMessage").asString
                                        HomeFragment.showErrorDialog(homeFragment, msg)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                homeFragment.requireView().findViewById<RelativeLayout>(R.id.onlineButtonContainer).visibility = View.VISIBLE
                            } else {
                                // For a real trip, CancelNotificationsAction runs on a background
                                // thread with the ride-request channel name, and OpenTripRunnable
                                // is posted to the main looper with a 500 ms delay.
                                val notificationManager = homeFragment.requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                homeFragment.doAsync(task = CancelNotificationsAction(notificationManager, homeFragment.getString(R.string.notificationChannelRideRequest), homeFragment))
                                Handler(Looper.getMainLooper()).postDelayed(OpenTripRunnable(homeFragment, ongoingTrip), 500)
                            }
                        } else {
                            // Without an ongoing trip the views are simply re-enabled.
                            ViewStateUtils.enableFragmentViews(homeFragment)
                        }
            }
            app.network.api.ResponseStatus.ERROR -> {
                // An error re-enables the views and stops the spinner. The requests already in the
                // list are kept and shown with the server message.
                ViewStateUtils.enableFragmentViews(homeFragment)
                homeFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTrip).isRefreshing = false
                HomeFragment.setTripsVisible(homeFragment, !homeFragment.tripRequests.isEmpty(), response.message)
            }
            // An expired session dismisses any progress dialog and logs out; the spinner is left
            // as it is.
            app.network.api.ResponseStatus.SESSION_EXPIRED -> {
                ViewStateUtils.enableFragmentViews(homeFragment)
                homeFragment.dismissProgressDialog()
                homeFragment.logout()
            }
            app.network.api.ResponseStatus.NO_INTERNET -> {
                ViewStateUtils.enableFragmentViews(homeFragment)
                homeFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTrip).isRefreshing = false
                // No-internet uses a local string instead of response.message.
                HomeFragment.setTripsVisible(homeFragment, !homeFragment.tripRequests.isEmpty(), homeFragment.getString(R.string.no_internet))
            }
            else -> {
                // Any other status falls back to the fixed text INTERNAL_SERVER_ERROR.
                ViewStateUtils.enableFragmentViews(homeFragment)
                homeFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshTrip).isRefreshing = false
                HomeFragment.setTripsVisible(homeFragment, !homeFragment.tripRequests.isEmpty(), "INTERNAL_SERVER_ERROR")
            }
        }
    }
}
