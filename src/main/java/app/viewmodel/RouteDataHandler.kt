/*
 * Passes each outcome of its request to tripStartLiveData, wrapped in an Event; unlike the
 * apply-based callbacks, the value stored is whatever each ApiResponse setter returns.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Forwards the trip-end status request's result, once, to [DispatchViewModel.tripStartLiveData].
 */
class RouteDataHandler(private val viewModel: DispatchViewModel) : ResultCallback {
    override fun onNoInternet() {
        // A new Event is made per outcome, so each outcome gets its own wrapper.
        viewModel.tripStartLiveData.value = Event(ApiResponse().setNoInternet())
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.tripStartLiveData.value = Event(ApiResponse().setSuccess(data, message))
    }

    override fun onSessionExpired() {
        viewModel.tripStartLiveData.value = Event(ApiResponse().setSessionExpired())
    }

    override fun onError(message: String) {
        viewModel.tripStartLiveData.value = Event(ApiResponse().setError(message))
    }
}
