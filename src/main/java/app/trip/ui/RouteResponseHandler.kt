/*
 * Handles the result of a route request for the trip fragment. Every callback first dismisses the
 * fragment's progress dialog, then returns if the fragment has no view, so snackbars appear only
 * while a view exists. On success the response is parsed with Gson. A usable route goes to the
 * listener; otherwise a warning may be shown.
 */
package app.trip.ui

import android.widget.RelativeLayout
import app.network.api.SimpleCallback
import app.ui.feedback.SnackbarHelper.MessageType
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap
import com.google.gson.Gson
import com.google.gson.JsonElement

internal class RouteResponseHandler(
    private val activity: TripDetailFragment,
    private val routeListener: (DirectionDistanceModel_FlightMap?) -> Unit,
    private val showMessages: Boolean,
) : SimpleCallback {

    override fun onNoInternet() {
        activity.dismissProgressDialog()

        if (null == activity.view)
            return

        if (showMessages)
            activity.showSnackbar(
                activity.requireView().findViewById<RelativeLayout>(R.id.viewLocationMarks),
                activity.getString(R.string.no_internet),
                MessageType.WARNING
            )
    }

    override fun onError(message: String) {
        activity.dismissProgressDialog()

        if (null == activity.view)
            return

        if (showMessages)
            activity.showSnackbar(
                activity.requireView().findViewById<RelativeLayout>(R.id.viewLocationMarks),
                message,
                MessageType.WARNING
            )
    }

    override fun onSuccess(data: JsonElement, message: String) {
        activity.dismissProgressDialog()
        if (null == activity.view)
            return

        // Returns quietly unless the response's data member is a JSON object, and the listener is
        // not called.
        if (!data.asJsonObject["data"].isJsonObject)
            return

        // Parses the whole response element, not only its data member, into the route model.
        val responseModel: DirectionDistanceModel_FlightMap =
            Gson().fromJson(data, RouteModelToken().type)
        // A route counts as usable only with status "200" and at least one step.
        if (responseModel.status == "200" && !responseModel.routes.steps.isEmpty()) {
            routeListener(responseModel)
        } else {
            if (showMessages) {
                activity.showSnackbar(
                    activity.requireView().findViewById<RelativeLayout>(R.id.viewLocationMarks),
                    activity.getString(R.string.route_not_found),
                    MessageType.WARNING
                )

                // The listener gets null only when messages are enabled. With showMessages false,
                // a failed route produces no callback.
                routeListener(null)
            }
        }
    }

}
