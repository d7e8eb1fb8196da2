/*
 * Stores each outcome of its request as a bare ApiResponse in locationLiveData on
 * DispatchViewModel, the same unwrapped style SosHandler uses, rather than the Event wrapper of
 * RouteDataHandler.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Forwards the cancel-reason list request's result to [DispatchViewModel.locationLiveData].
 */
class TripCancelFetchHandler(private val viewModel: DispatchViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.locationLiveData.value = ApiResponse().setNoInternet()
    }

    override fun onSuccess(data: JsonElement, message: String) {
        // Success stores the JsonElement and the message as given.
        viewModel.locationLiveData.value = ApiResponse().setSuccess(data, message)
    }

    override fun onSessionExpired() {
        viewModel.locationLiveData.value = ApiResponse().setSessionExpired()
    }

    override fun onError(message: String) {
        viewModel.locationLiveData.value = ApiResponse().setError(message)
    }
}
