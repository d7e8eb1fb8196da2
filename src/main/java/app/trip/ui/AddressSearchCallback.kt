/*
 * Parses an address search response into a list of predictions and passes them to the dialog's
 * callback on the UI thread.
 */
package app.trip.ui

import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import com.google.gson.Gson
import com.google.gson.JsonElement
import app.network.api.SimpleCallback
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class AddressSearchCallback(
    private val asyncContext: AnkoAsyncContext<LocationSearchDialogFragment>,
    private val resultCallback: (ArrayList<AddressSearchResponseModel_FlightMap.Predictions>) -> Unit
) : SimpleCallback {

    override fun onError(message: String) { }
    override fun onNoInternet() { }

    override fun onSuccess(data: JsonElement, message: String) {
        asyncContext.uiThread {
            try {
                // AddressSearchResponseType supplies the full type token, because Gson cannot read
                // generic types from a class literal alone.
                val model = Gson().fromJson<AddressSearchResponseModel_FlightMap>(
                    data,
                    AddressSearchResponseType().type
                )
                // The status is compared as the string "200". A non-matching status or an empty
                // prediction list ends without calling resultCallback, so callers get no reply in
                // those cases.
                if (model.status == "200" && model.predictions.isNotEmpty()) {
                    resultCallback.invoke(model.predictions)
                }
            } catch (e: Exception) {
                // The text is built but not written anywhere
                "onSuccess : $e"
            }
        }
    }
}
