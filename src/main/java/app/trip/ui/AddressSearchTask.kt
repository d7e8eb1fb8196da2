/*
 * Builds an address search URL from the query and the last saved device location, then sends the
 * request asynchronously through the shared API service. It runs as an Anko async block owned by a
 * location search dialog. The response goes to an AddressSearchCallback that holds the async
 * context and the result handler.
 */
package app.trip.ui

import app.network.api.ApiClient
import app.network.api.JsonResponseCallback
import app.ui.feedback.AppPreferences
import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import com.app.pickapp.driver.network.WebServices
import org.jetbrains.anko.AnkoAsyncContext
import com.app.pickapp.driver.R
import java.net.URLEncoder

internal class AddressSearchTask(
    private val query: String,
    private val callback: LocationSearchDialogFragment,
    private val resultHandler: (ArrayList<AddressSearchResponseModel_FlightMap.Predictions>) -> Unit
) : (AnkoAsyncContext<LocationSearchDialogFragment>) -> Unit {
    override fun invoke(task: AnkoAsyncContext<LocationSearchDialogFragment>) {
        val lat = AppPreferences.getLastLocation(callback.requireContext()).latitude.toString()
        val lng = AppPreferences.getLastLocation(callback.requireContext()).longitude.toString()
        val appToken = "YOUR_FLIGHTMAP_TOKEN"
        // Only the query is URL-encoded. The coordinates go in as plain Double strings, so a
        // latitude of 12.5 appears as currentlatitude=12.5.
        val url = callback.getString(R.string.FlightMapURL) + "api/search?fm_token=$appToken&text=${URLEncoder.encode(query, "UTF-8")}&currentlatitude=$lat&currentlongitude=$lng&type=Android&radius=30000"
        // Throws if the shared service has not been created before this task runs.
        val apiClient: WebServices = ApiClient.service!!
        val dataHandler =
            AddressSearchCallback(task, resultHandler)
        apiClient.getAddressFromLatLng(url).enqueue(JsonResponseCallback(dataHandler))
    }
}
