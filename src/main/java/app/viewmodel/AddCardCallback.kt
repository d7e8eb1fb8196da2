/*
 * Adapts the four ResultCallback outcomes of the add-card request into ApiResponse values on
 * PaymentViewModel.addCardResult. Each write assigns value directly, so the callback must be
 * invoked on the main thread. Observers receive a plain response, not a one-shot Event.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each outcome of the request it is attached to onto a new ApiResponse in
 * viewModel.addCardResult, replacing the prior value.
 */
class AddCardCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        // apply stores the new ApiResponse object itself, whatever setNoInternet returns.
        viewModel.addCardResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.addCardResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.addCardResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.addCardResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
