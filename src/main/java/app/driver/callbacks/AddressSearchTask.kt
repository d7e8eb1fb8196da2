/*
 * Builds an autocomplete search URL from the typed text and the last stored location. It then
 * enqueues that URL on the shared API service, with AddressSearchCallback handling the result. It
 * is invoked with an AnkoAsyncContext, which it forwards so the callback can get back onto the UI
 * thread.
 */
package app.driver.callbacks

import com.app.pickapp.driver.R
import com.app.pickapp.driver.SelectLocationActivity
import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import app.network.api.ApiClient
import app.network.api.JsonResponseCallback
import app.ui.feedback.AppPreferences
import org.jetbrains.anko.AnkoAsyncContext
import java.net.URLEncoder

/**
 * Asynchronous address autocomplete search task.
 */
class AddressSearchTask(
    private val searchText: String,
    private val activity: SelectLocationActivity,
    private val callback : (java.util.ArrayList<AddressSearchResponseModel_FlightMap.Predictions>) -> Unit
) : (AnkoAsyncContext<SelectLocationActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<SelectLocationActivity>) {
        // The text is URL-encoded as UTF-8 so spaces and symbols survive in the query; for
        // example, "Main St" becomes "Main+St". The search radius is fixed at 30000.
        val finalUrl = activity.getString(R.string.FlightMapURL) + "api/search" +
                "?fm_token=YOUR_FLIGHTMAP_TOKEN" +
                "&text=" + URLEncoder.encode(searchText, "UTF-8") +
                "&currentlatitude=" + AppPreferences.getLastLocation(activity).latitude +
                "&currentlongitude=" + AppPreferences.getLastLocation(activity).longitude +
                "&type=Android&radius=30000"

        // service is force-unwrapped, so ApiClient must be set up before this runs or it throws.
        ApiClient.service!!.getAddressFromLatLng(finalUrl).enqueue(
            JsonResponseCallback(
                AddressSearchCallback(context, activity, callback)
            )
        )
    }
}
