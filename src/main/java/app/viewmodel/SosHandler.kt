/*
 * Puts each SOS request outcome on sosLiveData of DispatchViewModel, storing the value each
 * ApiResponse setter returns instead of the object left after an apply block.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Sends every outcome to viewModel.sosLiveData as a bare ApiResponse, without the Event
 * wrapper that ForwardDispatchHandler uses.
 */
class SosHandler(private val viewModel: DispatchViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.sosLiveData.value = ApiResponse().setNoInternet()
    }

    override fun onSuccess(data: JsonElement, message: String) {
        // setValue is the same write that the other methods make through the value property.
        viewModel.sosLiveData.setValue(
            ApiResponse().setSuccess(
                data,
                message
            )
        )
    }

    override fun onSessionExpired() {
        viewModel.sosLiveData.value = ApiResponse().setSessionExpired()
    }

    override fun onError(message: String) {
        viewModel.sosLiveData.value = ApiResponse().setError(message)
    }
}
