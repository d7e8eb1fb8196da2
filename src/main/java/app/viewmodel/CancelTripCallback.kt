/*
 * Publishes the cancel-trip outcome as an Event wrapping an ApiResponse. An observer reading it
 * through getContentIfNotHandled therefore ignores the same event when the LiveData replays its
 * last value. Writes assign value, so these callbacks must arrive on the main thread.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Forwards the trip-cancel request's result, once, to [DispatchViewModel.passengerLiveData].
 */
class CancelTripCallback(private val viewModel: DispatchViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.passengerLiveData.value = Event(ApiResponse().setNoInternet())
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.passengerLiveData.value = Event(ApiResponse().setSuccess(data, message))
    }

    override fun onSessionExpired() {
        viewModel.passengerLiveData.value = Event(ApiResponse().setSessionExpired())
    }

    override fun onError(message: String) {
        viewModel.passengerLiveData.value = Event(ApiResponse().setError(message))
    }
}
