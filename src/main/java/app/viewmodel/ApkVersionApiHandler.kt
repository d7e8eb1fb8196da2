package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Sends every outcome to viewModel.paymentLiveData as a bare ApiResponse, without the Event
 * wrapper that ResultApiHandler uses.
 */
class ApkVersionApiHandler(private val viewModel: DispatchViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.paymentLiveData.value = ApiResponse().setNoInternet()
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.paymentLiveData.setValue(
            ApiResponse().setSuccess(
                data,
                message
            )
        )
    }

    override fun onSessionExpired() {
        viewModel.paymentLiveData.value = ApiResponse().setSessionExpired()
    }

    override fun onError(message: String) {
        viewModel.paymentLiveData.value = ApiResponse().setError(message)
    }
}
