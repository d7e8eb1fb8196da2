/*
 * Writes the outcome of a resend-code request into resendOtpState on AccountViewModel; every
 * outcome stores a freshly built ApiResponse, so nothing from an earlier request carries over.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.resendOtpState, replacing whatever
 * value was there before.
 */
class ResendOtpCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.resendOtpState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.resendOtpState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        // An expired session is stored like any other outcome, and nothing here signs the driver
        // out.
        viewModel.resendOtpState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.resendOtpState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
