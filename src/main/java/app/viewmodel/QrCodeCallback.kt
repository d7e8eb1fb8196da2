/*
 * Routes the QR request's outcome into qrCodeResult of the same PaymentViewModel that
 * PaymentMethodCallback and RemoveCardCallback write to, each into its own holder.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.qrCodeResult, replacing whatever
 * value was there before.
 */
class QrCodeCallback(val viewModel: PaymentViewModel) : ResultCallback {
    override fun onNoInternet() {
        // The setter's return value is ignored, because apply yields the ApiResponse itself.
        viewModel.qrCodeResult.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.qrCodeResult.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.qrCodeResult.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.qrCodeResult.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
