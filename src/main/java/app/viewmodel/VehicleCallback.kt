package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.historyResult, replacing whatever
 * value was there before.
 */
class VehicleCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.historyResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.historyResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.historyResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.historyResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
