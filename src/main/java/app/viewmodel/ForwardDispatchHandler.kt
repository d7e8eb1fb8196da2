/*
 * Publishes the forward-dispatch request's outcome to DispatchViewModel.forwardDispatchLiveData,
 * wrapping each one in a new Event so the screen can consume it a single time. setValue is called
 * directly, which LiveData allows only on the main thread. The Event holds what the ApiResponse
 * setter call returns.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Wraps each outcome in an Event before it reaches forwardDispatchLiveData, unlike
 * SosHandler, which sends bare ApiResponse values.
 */
class ForwardDispatchHandler(private val viewModel: DispatchViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.forwardDispatchLiveData.setValue(Event(ApiResponse().setNoInternet()))
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.forwardDispatchLiveData.setValue(
            Event(
                ApiResponse().setSuccess(
                    data,
                    message
                )
            )
        )
    }

    override fun onSessionExpired() {
        viewModel.forwardDispatchLiveData.setValue(Event(ApiResponse().setSessionExpired()))
    }

    override fun onError(message: String) {
        viewModel.forwardDispatchLiveData.setValue(Event(ApiResponse().setError(message)))
    }
}
