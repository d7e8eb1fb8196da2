package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.walletResult, replacing whatever
 * value was there before.
 */
class BookingCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.walletResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.walletResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.walletResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.walletResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
