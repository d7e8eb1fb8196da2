/*
 * Parses an address search response on the UI thread. When the response has status "200" and at
 * least one prediction, it replaces the activity's shared predictions list and passes that same
 * list to the callback. AddressSearchTask wraps it in a JsonResponseCallback, so onSuccess runs
 * after the network call completes. No-internet and error results do nothing.
 */
package app.driver.callbacks

import com.app.pickapp.driver.SelectLocationActivity
import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import com.google.gson.Gson
import com.google.gson.JsonElement
import app.util.ArithmeticHelper
import app.network.api.SimpleCallback
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Retrofit callback of the address search.
 */
class AddressSearchCallback(
    private val asyncContext: AnkoAsyncContext<SelectLocationActivity>,
    private val activity: SelectLocationActivity,
    private val callback: (ArrayList<AddressSearchResponseModel_FlightMap.Predictions>) -> Unit
) : SimpleCallback {

    override fun onSuccess(data: JsonElement, message: String) {
        asyncContext.uiThread {
            try {
                val responseModel = Gson()
                    .fromJson<AddressSearchResponseModel_FlightMap>(
                        data,
                        AddressSearchTypeToken().type
                    )

                if (responseModel.status == "200") {
                    if (responseModel.predictions.isNotEmpty()) {
                        // An empty or non-200 response returns before this point, so the earlier
                        // predictions stay in place rather than being cleared.
                        activity.predictions.clear()
                        activity.predictions.addAll(responseModel.predictions)
                        callback.invoke(activity.predictions)
                    }
                }
            } catch (e: Exception) {
                // A payload that fails to parse is caught here and handed to ArithmeticHelper with
                // an "onSuccess : " prefix, so it does not crash the UI thread.
                ArithmeticHelper.appendAll(ArithmeticHelper.newBuilder("onSuccess : ", e), Unit, ' ')
            }
        }
    }

    override fun onNoInternet() {}

    override fun onError(message: String) {}
}
