/*
 * Reacts to each one-shot result of the request that switches the driver between online and
 * offline, updating the toggle view, its label, the progress dialog and the snackbars of the
 * HomeFragment it holds. A loading result disables the toggle and shows a wait dialog the user
 * cannot cancel. Success, error and no-internet results dismiss that dialog and re-enable the
 * toggle. A success whose payload carries a wallet balance inverts the toggle and opens a single
 * balance dialog stored on the fragment. After any success, nearby trips are reloaded from a
 * stored location, and if the toggle ends up unselected, ride request notifications are cleared
 * off the main thread.
 */
package app.trip.ui

import android.app.NotificationManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.AppPreferences
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.SnackbarHelper.MessageType
import app.ui.feedback.PreferenceHolder
import app.viewmodel.Event
import com.app.pickapp.driver.R
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import app.util.ArithmeticHelper
import org.jetbrains.anko.doAsync

/**
 * Handles results of the online/offline toggle request for HomeFragment, updating the toggle,
 * its label and related dialogs.
 */
class OnlineStatusObserver<T>(val homeFragment: HomeFragment) :
    Observer<Event<ApiResponse>> {
    /**
     * Dispatches on the response status; any status not listed falls into the empty else branch
     * and changes nothing.
     */
    override fun onChanged(t: Event<ApiResponse>) {
        // When getContentIfNotHandled returns null, the whole body is skipped, so only an event
        // whose content has not yet been taken changes the screen.
        t.getContentIfNotHandled()?.let { apiResponse ->
            homeFragment.requireView().apply {
                when (apiResponse.status) {
                    ResponseStatus.LOADING -> {
                        // The toggle stays disabled until a success, error or no-internet result
                        // turns it back on; a session-expired result leaves it disabled.
                        findViewById<LinearLayout>(R.id.onlineOfflineView).isEnabled = false
                        homeFragment.showMessageDialog(
                            homeFragment.getString(R.string.pls_wait),
                            cancelable = false
                        )
                    }
                    ResponseStatus.SUCCESS -> {
                        homeFragment.dismissProgressDialog()
                        // Only a payload that contains the dWalletBalance key takes the
                        // balance-dialog path. The data is cast to JsonObject, which throws
                        // ClassCastException if the response body has another type.
                        if ((apiResponse.data as JsonObject).has("dWalletBalance")) {
                            findViewById<LinearLayout>(R.id.onlineOfflineView).also {
                                // Inverts the toggle's selection, and the label follows the new
                                // state: selected shows go_offline, unselected shows go_online.
                                // The button container is then made visible.
                                it.isSelected = !it.isSelected

                                if (it.isSelected) {
                                    findViewById<TextView>(R.id.txtActiveStatus).text = homeFragment.getString(R.string.go_offline)
                                } else {
                                    findViewById<TextView>(R.id.txtActiveStatus).text = homeFragment.getString(R.string.go_online)
                                }
                                findViewById<RelativeLayout>(R.id.onlineButtonContainer).visibility = View.VISIBLE
                            }
                            // All three fields are read as strings; if dConversionRate or vSymbol
                            // is missing, get returns null and asString then throws.
                            val balance = (apiResponse.data as JsonObject).get("dWalletBalance").asString
                            val conversionRate = (apiResponse.data as JsonObject).get("dConversionRate").asString
                            val currency = (apiResponse.data as JsonObject).get("vSymbol").asString

                            // A new dialog is built only when none exists yet or the previous one
                            // is no longer showing, so repeated successes while it is open do not
                            // stack dialogs.
                            if (homeFragment.confirmDialog == null || !homeFragment.confirmDialog!!.isShowing) {
                                val dialogBuilder = AlertDialog.Builder(homeFragment.requireActivity())
                                val inflater = LayoutInflater.from(homeFragment.requireActivity())
                                val dialogView = inflater.inflate(R.layout.dialog_confirmation_without_title, null)
                                dialogBuilder.setView(dialogView)
                                val builder = dialogBuilder.create()
                                // Stored on the fragment so that the showing check above sees this
                                // dialog on the next event.
                                homeFragment.confirmDialog = builder

                                dialogView.findViewById<TextView>(R.id.txtDialogMessage).text =
                                    homeFragment.getString(R.string.driverBlockedMsg).format(
                                        CurrencyFormatter.formatAmount(balance.toDouble(), currency, conversionRate))
                                dialogView.findViewById<TextView>(R.id.btnPositive).text = homeFragment.getString(R.string.ok)
                                // The dialog cannot be cancelled. It closes only through the OK
                                // button's ConfirmDialogDismissListener.
                                homeFragment.confirmDialog?.setCancelable(false)
                                homeFragment.confirmDialog?.show()
                                homeFragment.confirmDialog?.window?.let { ArithmeticHelper.applyWindowOption(0, it) }
                                // With the negative button hidden, OK is the only button left in
                                // the dialog.
                                dialogView.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
                                dialogView.findViewById<TextView>(R.id.btnPositive).setOnClickListener(
                                    ConfirmDialogDismissListener(
                                        homeFragment
                                    )
                                )
                            }
                        } else {
                            // A success without a wallet balance leaves the toggle as it was and
                            // only shows the server's message.
                            homeFragment.showSnackbar(homeFragment.requireView(), apiResponse.message, MessageType.SUCCESS)
                        }
                        // Runs whenever the toggle ends up unselected, whichever branch above ran:
                        // the list is reloaded (an offline driver gets none) and the ride request
                        // notifications are cleared.
                        if (!findViewById<LinearLayout>(R.id.onlineOfflineView).isSelected) {
                            val tripViewModel = homeFragment.getTripViewModel()
                            val context = homeFragment.requireContext()
                            // Assigns the shared PreferenceHolder.preferences before reading it,
                            // so the non-null assertions below hold; any other reader of
                            // PreferenceHolder sees this instance afterwards.
                            PreferenceHolder.preferences =
                                context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                            // Coordinates are stored as strings. A missing key falls back to
                            // "0.00", so with nothing saved the reload is centred on LatLng(0.0,
                            // 0.0). A stored value that is not numeric throws
                            // NumberFormatException.
                            val latitude =
                                PreferenceHolder.preferences!!.getString("LATITUDE", "0.00")!!.toDouble()
                            PreferenceHolder.preferences =
                                context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                            val longitude =
                                PreferenceHolder.preferences!!.getString("LONGITUDE", "0.00")!!.toDouble()
                            tripViewModel.loadNearbyTrips(LatLng(latitude, longitude), null)
                            (homeFragment.requireContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
                                // Clears the ride request notifications in the background.
                                homeFragment.doAsync(
                                    task = CancelNotificationsAction(
                                        this,
                                        homeFragment.getString(R.string.notificationChannelRideRequest),
                                        homeFragment
                                    )
                                )
                            }
                        } else {
                            // Going online loads the requests that are already open.
                            val lastLocation = AppPreferences.getLastLocation(homeFragment.requireContext())
                            // This branch takes its position from AppPreferences.getLastLocation
                            // instead of the LATITUDE and LONGITUDE strings used for the
                            // unselected case.
                            homeFragment.getTripViewModel().loadNearbyTrips(LatLng(lastLocation.latitude, lastLocation.longitude), null)
                        }
                        // The toggle is re-enabled only after the trip reload, and the
                        // notification clearing where it applies, have been started.
                        findViewById<LinearLayout>(R.id.onlineOfflineView).isEnabled = true
                    }
                    ResponseStatus.ERROR -> {
                        homeFragment.requireView().apply {
                            findViewById<LinearLayout>(R.id.onlineOfflineView).also {
                                // Same inversion and label update as the balance path of a
                                // success, followed by the server's error message in a snackbar.
                                it.isSelected = !it.isSelected
                                if (it.isSelected) {
                                    findViewById<TextView>(R.id.txtActiveStatus).text =
                                        homeFragment.getString(R.string.go_offline)
                                } else {
                                    findViewById<TextView>(R.id.txtActiveStatus).text =
                                        homeFragment.getString(R.string.go_online)
                                }
                                findViewById<RelativeLayout>(R.id.onlineButtonContainer).visibility =
                                    View.VISIBLE
                            }
                            homeFragment.dismissProgressDialog()
                            homeFragment.showSnackbar(
                                this,
                                apiResponse.message,
                                MessageType.ERROR
                            )
                            findViewById<LinearLayout>(R.id.onlineOfflineView).isEnabled = true
                        }
                    }
                    // Sets no toggle or label here: the wait dialog is closed and the fragment's
                    // logout takes over.
                    ResponseStatus.SESSION_EXPIRED -> {
                        homeFragment.dismissProgressDialog()
                        homeFragment.logout()
                    }
                    ResponseStatus.NO_INTERNET -> {
                        findViewById<LinearLayout>(R.id.onlineOfflineView).also {
                            it.isSelected = !it.isSelected
                            if (it.isSelected) {
                                findViewById<TextView>(R.id.txtActiveStatus).text =
                                    homeFragment.getString(R.string.go_offline)
                            } else {
                                findViewById<TextView>(R.id.txtActiveStatus).text =
                                    homeFragment.getString(R.string.go_online)
                            }
                            findViewById<RelativeLayout>(R.id.onlineButtonContainer).visibility =
                                View.VISIBLE
                        }
                        homeFragment.dismissProgressDialog()
                        // Unlike ERROR, the snackbar text comes from the local no_internet string,
                        // not from apiResponse.message.
                        homeFragment.showSnackbar(
                            this,
                            homeFragment.getString(R.string.no_internet),
                            MessageType.ERROR
                        )
                        findViewById<LinearLayout>(R.id.onlineOfflineView).isEnabled = true
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
