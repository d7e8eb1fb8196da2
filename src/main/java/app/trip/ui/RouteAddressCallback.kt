/*
 * Receives the result of an address lookup for TripDetailFragment and hands the formatted address
 * to onAddressResolved. Each callback first dismisses the host's progress dialog and then stops if
 * the host has no view, so the snackbars and requireView never run on a destroyed view. A success
 * is parsed as a FlightmapAddress. Status "200" delivers its formatted address, and any other
 * status warns with route_not_found. All warnings are anchored on the viewLocationMarks layout.
 */
package app.trip.ui

import android.widget.RelativeLayout
import app.network.api.SimpleCallback
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.FlightmapAddress
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * showWarnings controls both the snackbars and whether a failed lookup reports an empty address.
 */
class RouteAddressCallback(
    private val host: TripDetailFragment,
    private val onAddressResolved: (String) -> Unit,
    val showWarnings: Boolean
) : SimpleCallback {
    override fun onNoInternet() {
        host.dismissProgressDialog()
        // The dialog is dismissed even without a view. This check then keeps requireView from
        // throwing.
        if (host.view == null)
            return
        if (showWarnings)
            host.showSnackbar(
                host.requireView().findViewById<RelativeLayout>(R.id.viewLocationMarks),
                host.getString(R.string.no_internet),
                SnackbarHelper.MessageType.WARNING
            )
    }

    /**
     * The server's message is shown unchanged as the warning.
     */
    override fun onError(message: String) {
        host.dismissProgressDialog()
        if (host.view == null)
            return
        if (showWarnings)
            host.showSnackbar(
                host.requireView().findViewById<RelativeLayout>(R.id.viewLocationMarks),
                message,
                SnackbarHelper.MessageType.WARNING
            )
    }

    override fun onSuccess(data: JsonElement, message: String) {
        host.dismissProgressDialog()
        if (host.view == null)
            return
        // The cast holds only if RouteAddressType describes a FlightmapAddress. A mismatch throws
        // here.
        val flightmapAddress = Gson().fromJson(data, RouteAddressType().type) as FlightmapAddress
        // Compares the status as the string "200", not as a number.
        if (flightmapAddress.status == "200") {
            // On status "200", flightAddressBean is read without a null check.
            onAddressResolved(flightmapAddress.flightAddressBean.formattedAddress)
        } else {
            if (showWarnings) {
                host.showSnackbar(
                    host.requireView().findViewById<RelativeLayout>(R.id.viewLocationMarks),
                    host.getString(R.string.route_not_found),
                    SnackbarHelper.MessageType.WARNING
                )
                // An empty address is delivered only when showWarnings is true. Otherwise a failed
                // lookup makes no callback.
                onAddressResolved("")
            }
        }
    }
}
