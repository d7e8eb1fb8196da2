/*
 * Receives the payment-method request's outcome and stores it on the payment view model, one fresh
 * ApiResponse per outcome, so each state change is a new object rather than an edit of the last
 * one.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps every request outcome onto a new ApiResponse in viewModel.paymentMethodResult of the
 * PaymentViewModel, replacing the previous value.
 */
class PaymentMethodCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.paymentMethodResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.paymentMethodResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.paymentMethodResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        // Success keeps both the JsonElement and the message; error keeps only the message.
        viewModel.paymentMethodResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
