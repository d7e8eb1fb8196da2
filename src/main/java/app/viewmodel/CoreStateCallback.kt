package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each outcome of the request it is attached to onto a new ApiResponse in
 * viewModel.paymentResult, replacing the prior value.
 */
class CoreStateCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.paymentResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.paymentResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.paymentResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.paymentResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
