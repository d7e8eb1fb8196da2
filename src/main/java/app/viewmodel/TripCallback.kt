package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps every request outcome onto a new ApiResponse in viewModel.cardDeleteResult of the
 * PaymentViewModel, replacing the previous value.
 */
class TripCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.cardDeleteResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.cardDeleteResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.cardDeleteResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.cardDeleteResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
