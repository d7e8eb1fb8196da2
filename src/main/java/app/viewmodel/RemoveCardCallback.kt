/*
 * Reports the card-removal request's outcome through removeCardResult on PaymentViewModel, a
 * holder kept apart from paymentMethodResult so the two results do not replace each other.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.removeCardResult, replacing whatever
 * value was there before.
 */
class RemoveCardCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.removeCardResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        // An error carries only the message text, and no data reaches the holder.
        viewModel.removeCardResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.removeCardResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.removeCardResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
